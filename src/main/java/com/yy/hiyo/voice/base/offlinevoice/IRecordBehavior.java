package com.yy.hiyo.voice.base.offlinevoice;

import android.graphics.Rect;

/** The host layout of the record panel. */
public interface IRecordBehavior {
    /** The record icon's rect in screen coordinates. */
    Rect getRecordIconRect();

    /** A press on the record icon; false refuses recording. */
    boolean onTouchDown();

    /** Sends a recorded message (local id, length in ms); the returned state follows its upload. */
    ISendMsgState sendMsg(String localId, long totalTime, ISendMsgCallback callback);
}
