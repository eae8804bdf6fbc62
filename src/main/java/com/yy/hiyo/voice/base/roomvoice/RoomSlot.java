package com.yy.hiyo.voice.base.roomvoice;

/** One open window of a voice room; room is cleared once the window has left. */
public class RoomSlot {
    /**
     * Volatile, so a clear on leave is seen by readers on any thread.
     */
    public volatile AbsVoiceRoom room;
    public final IRoomLifeCycleCallback callback;

    public RoomSlot(AbsVoiceRoom room, IRoomLifeCycleCallback callback) {
        this.room = room;
        this.callback = callback;
    }
}
