package com.yy.hiyo.voice.base.roomvoice;

/** The voice room of an ordinary scene. */
public class BaseVoiceRoom extends AbsVoiceRoom {
    /**
     * Adds nothing; all state handling is in AbsVoiceRoom.
     */
    public BaseVoiceRoom(String sessionId, ISingleRoomCallbackNew callback) {
        super(sessionId, callback);
    }
}
