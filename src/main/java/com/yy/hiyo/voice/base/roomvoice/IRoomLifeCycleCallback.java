package com.yy.hiyo.voice.base.roomvoice;

/** The caller's handle for the life cycle of the room window it opened with joinRoom. */
public interface IRoomLifeCycleCallback {
}
