package com.yy.hiyo.voice.base.mediav1.protocal;

import com.yy.hiyo.voice.base.mediav1.bean.StateContainer;

/** A watch failed: the uid's watch state (stream, view), why, and a message. */
public interface OnWatchVideoFailCallback {
    /**
     * WatchLiveStrategy.onWatchFail reads the failed stream and its view from state.
     */
    void onWatchFailCallback(StateContainer state, WatchFail reason, String msg);
}
