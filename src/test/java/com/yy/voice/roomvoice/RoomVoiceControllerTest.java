/*
 * Drives the room manager service registered as IRoomManagerService through joins, leaves, mic
 * changes and voice-type selection, and checks each outcome against what RemoteSide received.
 * rooms() installs request handlers that append a short text for each join, leave or mic request
 * to reqs. taken() settles pending work, returns that log and empties it, so each assertion sees
 * only the requests sent since the previous one. setNetwork() switches the shadowed active network
 * and broadcasts the network-change notification, and topToast() reads back the last message
 * shown.
 */
package com.yy.voice.roomvoice;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.yy.base.utils.SettingFlags;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;
import com.yy.framework.core.ui.AbstractWindow;
import com.yy.hiyo.game.base.GameNotificationDef;
import com.yy.hiyo.voice.base.roomvoice.AbsVoiceRoom;
import com.yy.hiyo.voice.base.roomvoice.BaseVoiceRoom;
import com.yy.hiyo.voice.base.roomvoice.IRoomManagerService;
import com.yy.hiyo.voice.base.roomvoice.ISingleRoomCallbackNew;
import com.yy.hiyo.voice.base.roomvoice.MultiplayerRoom;
import com.yy.hiyo.voice.base.roomvoice.RoomDataModel;
import com.yy.hiyo.voice.base.roomvoice.RoomSlot;
import com.yy.voice.VoiceTestBase;
import com.yy.voice.app.VoiceApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.athena.live.standin.RemoteSide;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.Manifest.permission.RECORD_AUDIO;
import static com.yy.hiyo.voice.base.channelvoice.IKtvLiveServiceExtend.VoiceType.YYVOICE;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RoomVoiceControllerTest extends VoiceTestBase {
    /**
     * Requests in the order RemoteSide got them, as "join <session> <isInit>", "leave <session>"
     * or "mic <session> <closeMic>".
     */
    private final List<String> reqs = new ArrayList<>();

    /** The registered service, with the app server noting the room requests it gets. */
    private IRoomManagerService rooms() {
        RemoteSide.onRequest(RoomDataModel.JoinVoiceRoomReq.class, r -> reqs.add("join " + r.sessionId + " " + r.isInit));
        RemoteSide.onRequest(RoomDataModel.LeaveVoiceRoomReq.class, r -> reqs.add("leave " + r.sessionId));
        RemoteSide.onRequest(RoomDataModel.MicOperateReq.class, r -> reqs.add("mic " + r.sessionId + " " + r.closeMic));
        return service(IRoomManagerService.class);
    }

    private List<String> taken() {
        // Settling first lets queued requests reach RemoteSide before the copy is taken, and
        // clearing afterwards keeps any request from being counted twice.
        settle();
        List<String> l = new ArrayList<>(reqs);
        reqs.clear();
        return l;
    }

    private NetworkInfo network;

    private void setNetwork(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original active network is captured only on the first call, while it is still up. A
        // later capture could store the null left by an earlier switch-off, and switching back on
        // would then restore nothing.
        if (network == null) {
            network = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(up ? network : null);
        // Changing the shadow alone is silent, so the network-change notification is sent for the
        // code under test to react. The first test sees a "join s1 false" right after the network
        // returns.
        NotificationCenter.getGlobalInstance().notify(new Notification(NotificationDef.N_NETWORK_STATE_CHANGE, null));
    }

    private static String topToast() {
        settle();
        // Settling first shows any toast that the last call posted. The cast works only while the
        // toast's view is a TextView.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void roomWindowsShareRoomsPauseAndResume() {
        IRoomManagerService rooms = rooms();
        // Type 8 yields a MultiplayerRoom and type 1 a BaseVoiceRoom. A second window on s2 gets a
        // slot that shares the same room object and sends no request.
        RoomSlot a = rooms.joinRoom("s1", 8, null);
        RoomSlot b = rooms.joinRoom("s2", 1, null);
        RoomSlot c = rooms.joinRoom("s2", 1, null);
        assertTrue(a.room instanceof MultiplayerRoom);
        assertTrue(b.room instanceof BaseVoiceRoom);
        assertSame(b.room, c.room);
        // Joining s2 first closes the mic in s1 (closeMic true) and then joins s2 as an initial
        // join. The repeat join of s2 adds nothing.
        assertEquals(asList("join s1 true", "mic s1 true", "join s2 true"), taken());

        rooms.leaveRoom(c, 1); // s2 keeps a window
        assertEquals(Collections.emptyList(), taken());
        rooms.leaveRoom(b, 1);
        // s2 is left only when its last slot leaves, and s1 is then rejoined with isInit false.
        assertEquals(asList("leave s2", "join s1 false"), taken());

        NotificationCenter nc = NotificationCenter.getGlobalInstance();
        // Expected below, in order: going to the background closes the s1 mic and returning
        // rejoins s1. A team game start closes the mic and its end rejoins. The network dropping
        // sends nothing, and its return rejoins once more.
        nc.notify(new Notification(NotificationDef.N_FOREGROUND_CHANGE, false));
        nc.notify(new Notification(NotificationDef.N_FOREGROUND_CHANGE, true));
        nc.notify(new Notification(GameNotificationDef.TEAM_GAME_START, null));
        nc.notify(new Notification(GameNotificationDef.TEAM_GAME_DESTORY, null));
        setNetwork(false);
        setNetwork(true);
        assertEquals(asList("mic s1 true", "join s1 false", "mic s1 true", "join s1 false", "join s1 false"), taken());

        rooms.leaveRoom(a, 8);
        assertEquals(asList("leave s1"), taken());
    }

    @Test
    public void leaveRoomRefusesNullEmptiedAndStaleSlots() {
        IRoomManagerService rooms = rooms();
        RoomSlot a = rooms.joinRoom("s1", 1, null);
        RoomSlot b = rooms.joinRoom("s2", 1, null);
        AbsVoiceRoom closed = b.room;
        rooms.leaveRoom(b, 1);
        taken();
        // Four refused calls: a null slot, a slot already left, a slot whose room has the active
        // session id but is a different object, and a slot for the room closed earlier. Each sends
        // nothing and logs one error under the tag RoomModleController.
        rooms.leaveRoom(null, 1);
        rooms.leaveRoom(b, 1);
        rooms.leaveRoom(new RoomSlot(new BaseVoiceRoom("s1", (ISingleRoomCallbackNew) rooms), null), 1);
        rooms.leaveRoom(new RoomSlot(closed, null), 1);
        assertEquals(Collections.emptyList(), taken());
        assertEquals(4, ShadowLog.getLogsForTag("RoomModleController").stream().filter(l -> l.type == android.util.Log.ERROR).count());
        rooms.leaveRoom(a, 1);
        assertEquals(asList("leave s1"), taken());
    }

    @Test
    public void micOnNeedsPermissionAndNetworkMicOffEndsIt() {
        signIn(7);
        IRoomManagerService rooms = rooms();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.denyPermissions(RECORD_AUDIO);
        // With RECORD_AUDIO denied, the call returns 1, shows the record-audio instructions toast
        // and leaves the mic off.
        assertEquals(1, rooms.micOperate("c1", true, true, null));
        assertEquals(string(com.yy.base.R.string.permission_record_audio_access_instructions), topToast());
        assertFalse(rooms.getMicStatus("c1"));

        app.grantPermissions(RECORD_AUDIO, POST_NOTIFICATIONS);
        setNetwork(false);
        // With permission granted but no network, the call returns 5 and shows the network error
        // toast.
        assertEquals(5, rooms.micOperate("c1", true, true, null));
        assertEquals(string(com.yy.base.R.string.network_error), topToast());
        setNetwork(true);

        // The voice type's own session id serves as the room id, and selecting the type joins user
        // 7 to it.
        String sessionId = YYVOICE.mSessionId;
        rooms.selectVoiceType(YYVOICE);
        settle();
        assertTrue(RemoteSide.members(sessionId).contains(7L));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, rooms.micOperate(sessionId, true, true, YYVOICE));
        settle();
        // Turning the mic on returns 0 and posts a notification with id 10000, which turning the
        // mic off removes.
        assertNotNull(shadowOf(nm).getNotification(10000));
        assertTrue(rooms.getMicStatus(sessionId));

        VoiceApplication.getEnvironment().getWindowManager().pushWindow(new AbstractWindow(activity, 7));
        // Mic off also takes user 7 out of the room's members and logs a statistics line with the
        // session id, uid 7, a number and the yyvoic field.
        assertEquals(0, rooms.micOperate(sessionId, false, true, YYVOICE));
        settle();
        assertNull(shadowOf(nm).getNotification(10000));
        assertFalse(rooms.getMicStatus(sessionId));
        assertFalse(RemoteSide.members(sessionId).contains(7L));
        assertTrue(ShadowLog.getLogsForTag("HiidoStatis").stream().anyMatch(l -> l.msg.matches(".*sfield=" + sessionId + "&ifield=7&ifieldtwo=\\d+&sfieldtwo=yyvoic")));

        // once a day the stored status goes back to on
        rooms.initMicStatus();
        // After initMicStatus the status reads on even for c1, which was never turned on. With the
        // stored "mic_status" flag set to false, it reads off.
        assertTrue(rooms.getMicStatus("c1"));
        SettingFlags.setBoolean("mic_status", false);
        rooms.initMicStatus();
        assertFalse(rooms.getMicStatus("c1"));
    }

    @Test
    public void selectVoiceTypeJoinsTheRoomOfThatType() {
        signIn(7);
        IRoomManagerService rooms = rooms();
        setNetwork(false);
        // With the network down, selecting a type only shows the network error toast and joins
        // nobody. Once the network is back, the same call leaves user 7 as the room's sole member.
        rooms.selectVoiceType(YYVOICE);
        assertEquals(string(com.yy.base.R.string.network_error), topToast());
        assertTrue(RemoteSide.members(YYVOICE.mSessionId).isEmpty());
        setNetwork(true);
        rooms.selectVoiceType(YYVOICE);
        settle();
        assertEquals(Collections.singleton(7L), RemoteSide.members(YYVOICE.mSessionId));
    }
}
