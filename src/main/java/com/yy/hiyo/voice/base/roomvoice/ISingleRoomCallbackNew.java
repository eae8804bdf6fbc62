package com.yy.hiyo.voice.base.roomvoice;

/** Server requests a voice room asks its manager to send. */
public interface ISingleRoomCallbackNew {
    void joinRoomReq(AbsVoiceRoom room, boolean isInit);

    void leaveRoomReq(AbsVoiceRoom room);

    /**
     * AbsVoiceRoom only passes true here, when it pauses.
     */
    void micOperateReq(AbsVoiceRoom room, boolean closeMic);

    void roomHeartbeatReq(AbsVoiceRoom room);
}
