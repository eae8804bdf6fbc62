package com.yy.hiyo.voice.base.roomvoice;

import com.yy.hiyo.voice.base.bean.UserSpeakStatus;
import com.yy.hiyo.voice.base.channelvoice.IKtvLiveServiceExtend;

import java.util.concurrent.ConcurrentHashMap;

/** Voice rooms of game and chat scenes: windows open and close rooms, mic operations, speakers. */
public interface IRoomManagerService {
    /**
     * Opens a window of the session's room; the returned slot is what leaveRoom takes.
     */
    RoomSlot joinRoom(String sessionId, @RoomDef.RoomScene int type, IRoomLifeCycleCallback callback);

    /**
     * Closes the slot's window; the room's state follows its remaining windows.
     */
    void leaveRoom(RoomSlot slot, @RoomDef.RoomScene int roomType);

    /** 0 = done, 1 = no record permission, 5 = no network. */
    int micOperate(String channelId, boolean micOn, boolean isJoinChannel, IKtvLiveServiceExtend.VoiceType voiceType);

    boolean getMicStatus(String channelId);

    ConcurrentHashMap<Long, UserSpeakStatus> getSpeaks();

    void initMicStatus();

    boolean isNetworkAvailable();

    void selectVoiceType(IKtvLiveServiceExtend.VoiceType type);
}
