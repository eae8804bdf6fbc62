/*
 * Tracks voice rooms by session id, and keeps a stack of slots whose top slot marks the room the
 * user is currently in. joinRoom pushes a slot and leaveRoom pops one, using each room's
 * showWindow count to decide when its map entry goes away. Global notifications for network,
 * foreground and team-game changes move the top room, or every room, between states. Room data
 * requests are forwarded to a RoomDataModel that shares the same session map. micOperate handles
 * microphone on and off checks, shows and cancels the mic notification and reports time spent on
 * mic. The last mic choice is kept in the shared "mic_status" flag, which initMicStatus resets to
 * true once per day.
 */
package com.yy.voice.roomvoice;

import android.content.Intent;
import android.os.Message;
import android.widget.Toast;

import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.core.DefaultController;
import com.yy.appbase.permission.helper.PermissionHelper;
import com.yy.appbase.ui.toast.TopToastUtils;
import com.yy.base.R;
import com.yy.base.env.RuntimeContext;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.ResourceUtils;
import com.yy.base.utils.SettingFlags;
import com.yy.base.utils.SystemServiceUtils;
import com.yy.base.utils.TimeUtils;
import com.yy.base.utils.network.NetworkUtils;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.Environment;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;
import com.yy.hiidostatis.api.StatisContent;
import com.yy.hiyo.game.base.GameNotificationDef;
import com.yy.hiyo.voice.base.bean.MicPlugInInfo;
import com.yy.hiyo.voice.base.bean.UserSpeakStatus;
import com.yy.hiyo.voice.base.bean.event.VoiceCallBack;
import com.yy.hiyo.voice.base.channelvoice.IKtvLiveServiceExtend;
import com.yy.hiyo.voice.base.roomvoice.AbsVoiceRoom;
import com.yy.hiyo.voice.base.roomvoice.BaseVoiceRoom;
import com.yy.hiyo.voice.base.roomvoice.IRoomLifeCycleCallback;
import com.yy.hiyo.voice.base.roomvoice.IRoomManagerService;
import com.yy.hiyo.voice.base.roomvoice.ISingleRoomCallbackNew;
import com.yy.hiyo.voice.base.roomvoice.MultiplayerRoom;
import com.yy.hiyo.voice.base.roomvoice.RoomDataModel;
import com.yy.hiyo.voice.base.roomvoice.RoomDef;
import com.yy.hiyo.voice.base.roomvoice.RoomSlot;
import com.yy.yylite.commonbase.hiido.HiidoStatis;

import java.util.List;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

public class RoomVoiceController extends DefaultController implements IRoomManagerService, ISingleRoomCallbackNew {
    /**
     * Built over the same sessionRooms map in the constructor, so it sees rooms as joinRoom adds
     * them and leaveRoom removes them.
     */
    private RoomDataModel roomDataModel;

    /**
     * Holds every live slot in join order, and the top slot is the current one; joinRoom and
     * leaveRoom change it while holding this controller's lock.
     */
    private Stack<RoomSlot> slotStack = new Stack<>();
    /**
     * One room per session id; an entry stays while its room's showWindow is above zero, and
     * several slots may share it.
     */
    private final ConcurrentHashMap<String, AbsVoiceRoom> sessionRooms;
    /**
     * Last network state seen, so rooms are told only about real transitions and not about every
     * repeated broadcast.
     */
    private boolean networkAvailable;
    /**
     * Returned as the live map itself by getSpeaks; nothing in this class writes to it.
     */
    final ConcurrentHashMap<Long, UserSpeakStatus> userSpeakStatuses = new ConcurrentHashMap<>();
    //客户端埋点mic相关
    private long micStartTime = 0;

    /**
     * Samples the network state before registering, so the first N_NETWORK_STATE_CHANGE is
     * compared against the state at construction time.
     */
    public RoomVoiceController(final Environment environment) {
        super(environment);
        sessionRooms = new ConcurrentHashMap<>();
        networkAvailable = NetworkUtils.isNetworkAvailable(RuntimeContext.sApplicationContext);

        NotificationCenter.getGlobalInstance().register(NotificationDef.N_NETWORK_STATE_CHANGE, this);
        NotificationCenter.getGlobalInstance().register(NotificationDef.N_FOREGROUND_CHANGE, this);
        NotificationCenter.getGlobalInstance().register(NotificationDef.NOTIFICATION_DELETED, this);
        NotificationCenter.getGlobalInstance().register(GameNotificationDef.TEAM_GAME_DESTORY, this);
        NotificationCenter.getGlobalInstance().register(GameNotificationDef.TEAM_GAME_START, this);

        roomDataModel = new RoomDataModel(sessionRooms);
    }

    @Override
    public void notify(Notification notification) {
        super.notify(notification);
        // Example: cached true and the new reading false calls every room with (true, false); the
        // cache is updated only after the rooms are told.
        if (notification.id == NotificationDef.N_NETWORK_STATE_CHANGE) {
            boolean newState = NetworkUtils.isNetworkAvailable(RuntimeContext.sApplicationContext);
            if (newState != networkAvailable) {
                onNetworkChanged(networkAvailable, newState);
                networkAvailable = newState;
            }

        } else if (notification.id == NotificationDef.N_FOREGROUND_CHANGE) {
            // Foreground changes are acted on only when the payload is a Boolean; any other
            // payload is ignored.
            if (notification.extObj instanceof Boolean) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("RoomModleController", "N_FOREGROUND_CHANGE" + notification.extObj);
                }
                onForegroundChanged((Boolean) notification.extObj);
            }
        } else if (notification.id == GameNotificationDef.TEAM_GAME_START) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("RoomModleController", "TEAM_GAME_START");
            }
            onTeamGameChanged(true);
        } else if (notification.id == GameNotificationDef.TEAM_GAME_DESTORY) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("RoomModleController", "TEAM_GAME_DESTORY");
            }
            onTeamGameChanged(false);
        } else if (notification.id == NotificationDef.NOTIFICATION_DELETED) {
            // Deleted notifications are only logged; no room state changes.
            if (notification.extObj instanceof Intent && MLog.isLogLevelBlowInfo()) {
                MLog.info("RoomModleController", "NOTIFICATION_DELETED");
            }
        }
    }

    /**
     * Iterates the concurrent map's live view, so a room added or removed during the loop need not
     * be seen.
     */
    private void onNetworkChanged(boolean oldState, boolean newState) {
        for (AbsVoiceRoom room : sessionRooms.values()) {
            room.onNetValidChanged(oldState, newState);
        }
    }

    /**
     * Only the top slot's room reacts: foreground activates it with 0 as the second argument, and
     * background pauses it with 4. With no slot, nothing happens.
     */
    private void onForegroundChanged(boolean newState) {
        RoomSlot slot = getCurrentSlot();
        if (slot == null) {
            return;
        }
        if (newState) {
            slot.room.changeToState(AbsVoiceRoom.STATE_ACTIVE, 0);
        } else {
            slot.room.changeToState(AbsVoiceRoom.STATE_PAUSED, 4);
        }
    }

    /**
     * A team game starting pauses the top room, and its destruction reactivates the same top room.
     */
    private void onTeamGameChanged(boolean isInterupt) {
        RoomSlot slot = getCurrentSlot();
        if (slot == null) {
            return;
        }
        if (isInterupt) {
            slot.room.changeToState(AbsVoiceRoom.STATE_PAUSED, 0);
        } else {
            slot.room.changeToState(AbsVoiceRoom.STATE_ACTIVE, 0);
        }
    }

    RoomSlot getCurrentSlot() {
        // Returns null on an empty stack, because peek would throw EmptyStackException instead.
        if (slotStack.size() == 0) {
            return null;
        }
        return slotStack.peek();
    }

    /**
     * Reuses the existing room for a session, so joining session A twice yields one room with two
     * slots and showWindow 2. The previous top room is paused only when it is a different room.
     * The joined room is then activated with the scene type as the second argument.
     */
    public synchronized RoomSlot joinRoom(String sessionId, @RoomDef.RoomScene int type, IRoomLifeCycleCallback callback) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("RoomModleController", "joinRoom sessionId: %s, type: %d", sessionId, type);
        }
        AbsVoiceRoom room = sessionRooms.get(sessionId);
        if (room == null) {

            // Scene types 8, 9 and 11 get a MultiplayerRoom; any other type gets a BaseVoiceRoom.
            if (type == 8 || type == 9 || type == 11) {
                room = new MultiplayerRoom(sessionId, this);
            } else {
                room = new BaseVoiceRoom(sessionId, this);
            }

            sessionRooms.put(sessionId, room);
        }
        RoomSlot preSlot = getCurrentSlot();
        RoomSlot slot = new RoomSlot(room,callback);
        room.roomSlots.add(slot);
        slotStack.add(slot);
        ++slot.room.showWindow;
        if (preSlot != null && preSlot.room != room) {
            preSlot.room.changeToState(AbsVoiceRoom.STATE_PAUSED, type);
        }
        room.changeToState(AbsVoiceRoom.STATE_ACTIVE, type);
        return slot;
    }

    /**
     * The slot returned by joinRoom must be passed back; the scene type is only logged and passed
     * on to the state changes.
     */
    public void leaveRoom(RoomSlot slot, @RoomDef.RoomScene int roomType) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("RoomModleController", "leaveRoom type: %d", roomType);
        }
        synchronized (this) {
            AbsVoiceRoom room = null;
            if (slot == null || slot.room == null) {
                MLog.error("RoomModleController", "leaveRoom room null");
                return;
            }

            room = sessionRooms.get(slot.room.mSessionId);
            // Rejects a slot whose session is no longer mapped, whose session now maps to another
            // room instance, or whose room count is already zero; each case is logged and returned
            // from.
            if (room == null || room != slot.room || room.showWindow <= 0) {
                MLog.error("RoomModleController", "Room is already leave");
                return;
            }

            // Takes the slot out of both the global stack and the room's own list; once the count
            // reaches zero the map entry goes, so the next joinRoom for that session builds a
            // fresh room.
            --room.showWindow;
            slotStack.remove(slot);
            room.roomSlots.remove(slot);
            if (room.showWindow == 0) {
                sessionRooms.remove(room.mSessionId);
            }
            RoomSlot curSlot = getCurrentSlot();

            // Three outcomes. If no slot is left, the room moves to LEFT. If the new top slot
            // belongs to the same room, nothing changes and the room stays active. Otherwise the
            // room is moved to LEFT and the new top room is activated; for example, with stack [A,
            // B], leaving B sets B to LEFT and A to ACTIVE.
            if (curSlot == null || curSlot.room.equals(room)) {
                if (curSlot == null || !room.equals(curSlot.room)) {
                    slot.room.changeToState(AbsVoiceRoom.STATE_LEFT, roomType);
                }
            } else {
                slot.room.changeToState(AbsVoiceRoom.STATE_LEFT, roomType);
                curSlot.room.changeToState(AbsVoiceRoom.STATE_ACTIVE, roomType);
            }
            // Clearing the reference makes a repeated leaveRoom with this slot stop at the null
            // guard.
            slot.room=null;
        }
    }

    /**
     * Passed to joinNonMultiRoom in selectVoiceType; every handler only writes an info log.
     */
    private VoiceCallBack voiceCallBack = new VoiceCallBack() {
        @Override
        public void onChannelConnectSuccess() {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("RoomModleController", "onChannelConnectSuccess---");
            }

        }

        @Override
        public void onChanelConnectCanceled() {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("RoomModleController", "onChanelConnectCanceled---");
            }
        }

        @Override
        public void onChannelLost() {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("RoomModleController", "onChannelLost---");
            }

        }

        @Override
        public void onChannelReconnect() {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("RoomModleController", "onChannelReconnect---");
            }
        }

        @Override
        public void onVoiceReconnect() {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("RoomModleController", "onVoiceReconnect---");
            }
        }

        @Override
        public void onFirstBestSpeaker(long uid) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("RoomModleController", "onFirstBestSpeaker--uid:%s", uid);
            }
        }

        @Override
        public void onDataInit(boolean isSuccess) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("RoomModleController", "onDataInit--isSuccess:%s", isSuccess);
            }
        }

        @Override
        public void onMicJoin(boolean isSuccess) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("RoomModleController", "onMicJoin--isSuccess:%s", isSuccess);
            }

        }

        @Override
        public void onMicPlugInChange(List<MicPlugInInfo> list) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("RoomModleController", "onMicPlugInChange--list:%s", list);
            }
        }

        @Override
        public void onUserMute(List<Long> muteList, List<Long> unMuteList) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("RoomModleController", "onUserMute--muteList:%s", muteList);
            }
        }

        @Override
        public void onUserSpeak(List<UserSpeakStatus> list) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("RoomModleController", "onUserSpeak--list:%s", list);
            }
        }

        @Override
        public void onCreateChatToken(String token) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("RoomModleController", "onCreateChatToken--token:%s", token);
            }
        }
    };

    ///////////////////////////数据请求
    @Override
    public void joinRoomReq(AbsVoiceRoom room, boolean isInit) {
        // Each data request below is forwarded unchanged to roomDataModel; the null check is a
        // guard, since the constructor always assigns it.
        if (roomDataModel != null) {
            roomDataModel.joinRoomReq(room, isInit);
        }
    }

    @Override
    public void leaveRoomReq(AbsVoiceRoom room) {
        if (roomDataModel != null) {
            roomDataModel.leaveRoomReq(room);
        }
    }

    @Override
    public void micOperateReq(AbsVoiceRoom room, boolean closeMic) {
        if (roomDataModel != null) {
            roomDataModel.micOperateReq(room, closeMic);
        }
    }

    @Override
    public void roomHeartbeatReq(AbsVoiceRoom absVoiceRoom) {
        if (roomDataModel != null) {
            roomDataModel.roomHeartbeatReq(absVoiceRoom);
       }
    }


    //麦克风检查
    public synchronized int micOperate(final String channelId, final boolean micOn, boolean isJoinChannle, IKtvLiveServiceExtend.VoiceType voiceType) {
        // Returns 1 when recording permission is missing, 5 when the network is down, and 0
        // otherwise; the two early returns skip the isJoinChannle write at the end.
        getCurrentSlot();

        if (micOn) {

            // Checks run in order: recording permission, then network, then notification
            // permission. Only the last one does not abort.
            boolean isPermissionGrant = PermissionHelper.hasRecordAudioPermission(getActivity());
            if (!isPermissionGrant) {
                TopToastUtils.showToast(ResourceUtils.getString(R.string.permission_record_audio_access_instructions), Toast.LENGTH_SHORT, ResourceUtils.getColor(com.yy.appbase.R.color.warn_toast_bg), false);
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("RoomModleController", "no promsion for mic");
                }
                // On missing permission, the stored mic state is forced to false on the main
                // thread, so the write lands after this method has returned.
                YYTaskExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        SettingFlags.setBoolean("mic_status", false);
                    }
                });

                return 1;
            }
            boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(mContext);
            if (!isNetworkAvailable) {
                //加入语聊房弱网，弹错误提示
                TopToastUtils.showErrorToast(ResourceUtils.getString(R.string.network_error), Toast.LENGTH_SHORT);
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("RoomModleController", "net wrok disable");
                }
                return 5;
            }
            // With notification permission, a message with what MIC_NOTIFYCATION_SHOW and the
            // channel id is sent; without it, the mic still turns on and the case is only logged.
            if (PermissionHelper.checkNotificationPermission(mContext)) {
                Message message = Message.obtain();
                message.what = BaseMsgDef.MIC_NOTIFYCATION_SHOW;
                message.obj = channelId;
                sendMessage(message);
            } else if (MLog.isLogLevelBlowInfo()) {
                MLog.info("RoomModleController", "no notify permission");
            }
            // The start time is recorded only after every check passes, and a later mic-off
            // measures from it.
            micStartTime = System.currentTimeMillis();

        } else {
            if (PermissionHelper.checkNotificationPermission(mContext)) {
                // Mic-off cancels notification id 10000, but only when notification permission is
                // granted.
                SystemServiceUtils.getNotificationManager(mContext).cancel(10000);
            } else if (MLog.isLogLevelBlowInfo()) {
                MLog.info("RoomModleController", "no notify permission");
            }

            if (getCurrentWindow() != null) {
                int windowType = getCurrentWindow().getWindowType();
                int micTime = 0;
                // Whole seconds on mic: a start at 10_000 ms and an end at 73_500 ms give 63_500 /
                // 1000 = 63. The report is skipped when no start time was recorded.
                if (micStartTime > 0) {
                    long micEndTime = System.currentTimeMillis();
                    micTime = (int) ((micEndTime - micStartTime) / 1000);
                    reportMicPerformance(channelId, windowType, micTime, voiceType);
                }
                // The start time resets only when a current window exists; without a window it is
                // kept for the next mic-off.
                micStartTime = 0;
            }

            //下麦
            if (voiceType != null) {
                IKtvLiveServiceExtend ktvLiveService = getServiceManager().getService(IKtvLiveServiceExtend.class);
                ktvLiveService.exitChannel(channelId);
            }

        }

        // Only calls flagged as joining a channel persist the new mic state, and getMicStatus
        // later reads it back.
        if (isJoinChannle) {
            YYTaskExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    SettingFlags.setBoolean("mic_status", micOn);
                }
            });
        }

        return 0;
    }

    /**
     * 短时间内最后操作的麦克风状态（便于进入房间初始状态）
     */
    public boolean getMicStatus(String channelId) {

        // The channel id is used only in the log; one global flag serves every channel, and it
        // defaults to true when unset.
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("RoomModleController", "getMicStatus sessionId=%s,mic_status=%s", channelId, SettingFlags.getBoolean("mic_status", true));
        }

        return SettingFlags.getBoolean("mic_status", true);

    }

    public ConcurrentHashMap<Long, UserSpeakStatus> getSpeaks() {
        return userSpeakStatuses;
    }

    public synchronized void initMicStatus() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("RoomModleController", "initMicStatus inittime = %s", SettingFlags.getLongValue("mic_status_init_time"));
        }
        // Resets to true at most once per day: once the stored time is earlier than today's start,
        // it is replaced with the current time and the mic flag is set to true.
        if (SettingFlags.getLongValue("mic_status_init_time") < TimeUtils.getStartTimeOfDay()) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("RoomModleController", "initMicStatus getStartTimeOfDay = %s", TimeUtils.getStartTimeOfDay());
            }
            SettingFlags.setLongValue("mic_status_init_time", System.currentTimeMillis());
            SettingFlags.setBoolean("mic_status", true);
        }
    }

    /**
     * 判断当前网络是否可用
     */
    public boolean isNetworkAvailable() {
        // Queries the system on each call, unlike the cached networkAvailable field.
        return NetworkUtils.isNetworkAvailable(mContext);
    }

    /**
     * 选择语音房类型
     *
     * @param type
     */
    public void selectVoiceType(IKtvLiveServiceExtend.VoiceType type) {
        // With no network, an error toast is shown and no join is attempted.
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            //加入语聊房弱网，弹错误提示
            TopToastUtils.showErrorToast(ResourceUtils.getString(R.string.network_error), Toast.LENGTH_SHORT);
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("RoomModleController", "net wrok disable");
            }
            return;
        }
        IKtvLiveServiceExtend ktvLiveService = getServiceManager().getService(IKtvLiveServiceExtend.class);
        // Joins using the session id carried by the voice type and the current account uid; later
        // channel events go to voiceCallBack, which only logs them.
        ktvLiveService.joinNonMultiRoom(type.mSessionId, AccountUtil.getUid(), type, voiceCallBack);

    }

    /**
     * 语聊房，点击麦克风成功和失败用于客户端性能指标
     */
    public static void reportMicPerformance(final String channelId, int windowType, int micTime, IKtvLiveServiceExtend.VoiceType voiceType) {
        // Static, so the report is built only from its arguments and holds no controller state.
        StatisContent statisContent = new StatisContent();
        statisContent.put("act", "hagoperf");
        statisContent.put("perftype", "mic_failed");//麦克风点击成功和失败的埋点
        statisContent.put("sfield", channelId);
        statisContent.put("ifield", windowType);//当前所在页面type
        statisContent.put("ifieldtwo", micTime);//在麦上的时间(秒数)
        // "yyvoic" goes out for YYVOICE, and "agora" for any other value, including null.
        if (voiceType == IKtvLiveServiceExtend.VoiceType.YYVOICE) {
            statisContent.put("sfieldtwo", "yyvoic");
        } else {
            statisContent.put("sfieldtwo", "agora");
        }
        HiidoStatis.reportContent(statisContent);
    }

}
