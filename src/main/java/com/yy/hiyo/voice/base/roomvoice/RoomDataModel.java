/*
 * Turns each room callback into one request object and fires it through ProtoManager.sendRpc.
 * Replies and errors are only logged and never reach the room. Whether a room may join or send a
 * heartbeat depends on the map handed to the constructor.
 */
package com.yy.hiyo.voice.base.roomvoice;

import com.yy.base.logger.MLog;
import com.yy.hiyo.proto.ProtoManager;
import com.yy.hiyo.proto.callback.SimpleProtoCallback;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends the voice rooms' requests to the app server. Join and heartbeat are sent only for rooms
 * still open (in rooms); leave and mic operations always go out. Answers arrive on the main thread.
 */
public class RoomDataModel {
    private static final String TAG = "RoomDataModel";
    /**
     * Held by reference, not copied, so entries the owner adds or removes are seen by the next
     * request.
     */
    private final ConcurrentHashMap<String, AbsVoiceRoom> rooms;

    public RoomDataModel(ConcurrentHashMap<String, AbsVoiceRoom> rooms) {
        this.rooms = rooms;
    }

    public void joinRoomReq(AbsVoiceRoom room, boolean isInit) {
        // Identity check, not equals: an old room object whose session id now maps to a newer room
        // sends nothing, so a leftover heartbeat of the old object stays silent.
        if (rooms.get(room.mSessionId) == room) {
            send(new JoinVoiceRoomReq(room.mSessionId, isInit));
        }
    }

    public void leaveRoomReq(AbsVoiceRoom room) {
        // No map check, so a leave still goes out after the room was removed from the map.
        send(new LeaveVoiceRoomReq(room.mSessionId));
    }

    public void micOperateReq(AbsVoiceRoom room, boolean closeMic) {
        send(new MicOperateReq(room.mSessionId, closeMic));
    }

    public void roomHeartbeatReq(AbsVoiceRoom room) {
        if (rooms.get(room.mSessionId) == room) {
            send(new VoiceRoomHeartbeatReq(room.mSessionId));
        }
    }

    private void send(final Object req) {
        // The simple class name, such as JoinVoiceRoomReq, labels the callback and every log line.
        final String name = req.getClass().getSimpleName();
        ProtoManager.getInstance().sendRpc(req, new SimpleProtoCallback<Object>(name) {
            @Override
            public void onResponse(Object res, long code, String msg) {
                // A non-success code is only logged; it is not retried and not reported back.
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, name + " code:" + code + ", success:" + ProtoManager.isSuccessCode(code));
                }
            }

            @Override
            public void onError(String reason, int code) {
                // Errors are logged at error level whatever the log level setting is.
                MLog.error(TAG, name + " error code:" + code + ", reason:" + reason);
            }
        });
    }

    /** Enter the voice room of a session (isInit: first entry rather than a re-join). */
    public static final class JoinVoiceRoomReq {
        public final String sessionId;
        /**
         * True on first entry; AbsVoiceRoom sends false when it resumes or when the network
         * returns.
         */
        public final boolean isInit;

        JoinVoiceRoomReq(String sessionId, boolean isInit) {
            this.sessionId = sessionId;
            this.isInit = isInit;
        }
    }

    public static final class LeaveVoiceRoomReq {
        public final String sessionId;

        LeaveVoiceRoomReq(String sessionId) {
            this.sessionId = sessionId;
        }
    }

    public static final class MicOperateReq {
        public final String sessionId;
        public final boolean closeMic;

        MicOperateReq(String sessionId, boolean closeMic) {
            this.sessionId = sessionId;
            this.closeMic = closeMic;
        }
    }

    public static final class VoiceRoomHeartbeatReq {
        public final String sessionId;

        VoiceRoomHeartbeatReq(String sessionId) {
            this.sessionId = sessionId;
        }
    }
}
