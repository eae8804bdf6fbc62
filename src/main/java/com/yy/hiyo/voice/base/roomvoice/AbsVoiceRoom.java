package com.yy.hiyo.voice.base.roomvoice;

import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A voice room of one session, opened in one or more windows (slots). Its state follows the
 * windows: 1 = active (joined, heartbeats running), 2 = left, 3 = paused (mic closed, no
 * heartbeats). The server requests go through the manager's ISingleRoomCallbackNew.
 */
public abstract class AbsVoiceRoom {
    /**
     * A new room starts here, so its first activation joins with isInit true.
     */
    private static final int STATE_NONE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_LEFT = 2;
    public static final int STATE_PAUSED = 3;
    /**
     * 30 s between heartbeats, counted from the last activation or network return.
     */
    private static final long HEARTBEAT_MS = 30_000L;

    public final String mSessionId;
    /** Number of open windows (slots) of this room; counted by the manager. */
    public int showWindow;
    public final List<RoomSlot> roomSlots = new CopyOnWriteArrayList<>();
    protected final ISingleRoomCallbackNew mCallback;
    private int mState = STATE_NONE;
    /**
     * Assumed online until onNetValidChanged reports otherwise.
     */
    private boolean mNetValid = true;

    /**
     * Reposts itself until removed; each state or network change removes it before any new post.
     */
    private final Runnable mHeartbeat = new Runnable() {
        @Override
        public void run() {
            mCallback.roomHeartbeatReq(AbsVoiceRoom.this);
            // Reposted after the request, so the period is measured from this run.
            YYTaskExecutor.postToMainThread(this, HEARTBEAT_MS);
        }
    };

    public AbsVoiceRoom(String sessionId, ISingleRoomCallbackNew callback) {
        mSessionId = sessionId;
        mCallback = callback;
    }

    /**
     * Moves the room to state (1 active, 2 left, 3 paused); type is the scene or reason that caused
     * it. Activation after none or left joins with isInit true, a resume joins again with false.
     */
    public synchronized void changeToState(int state, int type) {
        int old = mState;
        // The same state again sends no request and keeps the heartbeat timing.
        if (old == state) {
            return;
        }
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("AbsVoiceRoom", "changeToState session:" + mSessionId + ", " + old + " -> " + state + ", type:" + type);
        }
        mState = state;
        // Any state change cancels the pending heartbeat; only ACTIVE starts it again.
        YYTaskExecutor.removeRunnableFromMainThread(mHeartbeat);
        if (state == STATE_ACTIVE) {
            // From paused this is a re-join: 3 -> 1 sends isInit false, while 0 -> 1 and 2 -> 1
            // send true.
            mCallback.joinRoomReq(this, old == STATE_NONE || old == STATE_LEFT);
            // Offline means no heartbeat now; onNetValidChanged starts it when the network
            // returns.
            if (mNetValid) {
                YYTaskExecutor.postToMainThread(mHeartbeat, HEARTBEAT_MS);
            }
        } else if (state == STATE_PAUSED) {
            // Pausing closes the mic but sends no leave.
            mCallback.micOperateReq(this, true);
        } else if (state == STATE_LEFT) {
            mCallback.leaveRoomReq(this);
        }
    }

    /** Heartbeats stop while the network is gone; when it returns an active room joins again. */
    public synchronized void onNetValidChanged(boolean oldValid, boolean newValid) {
        mNetValid = newValid;
        YYTaskExecutor.removeRunnableFromMainThread(mHeartbeat);
        // Only an active room rejoins; a paused or left room just keeps its heartbeat stopped.
        if (newValid && mState == STATE_ACTIVE) {
            // Rejoins only on an offline-to-online change, not on a repeated online report.
            if (!oldValid) {
                mCallback.joinRoomReq(this, false);
            }
            YYTaskExecutor.postToMainThread(mHeartbeat, HEARTBEAT_MS);
        }
    }
}
