package com.yy.hiyo.voice.base.roomvoice;

/** The voice room of a multiplayer (team game) scene. */
public class MultiplayerRoom extends AbsVoiceRoom {
    /**
     * Behaves as BaseVoiceRoom; only the type differs.
     */
    public MultiplayerRoom(String sessionId, ISingleRoomCallbackNew callback) {
        super(sessionId, callback);
    }
}
