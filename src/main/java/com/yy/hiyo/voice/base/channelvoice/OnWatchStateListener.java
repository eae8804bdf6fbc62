package com.yy.hiyo.voice.base.channelvoice;

/** Progress of watching an anchor's video; only the events of interest need overriding. */
public interface OnWatchStateListener {
    /** Whether the audience now watches (false with -3: watching the source stream). */
    default void onAudienceWatch(boolean success, int code) {
    }

    /**
     * Every callback defaults to doing nothing, so errors go unnoticed unless onError is
     * overridden.
     */
    default void onError(int code, String msg) {
    }

    default void onVideoSizeChanged(String uid, int width, int height, int rotation) {
    }

    default void onVideoStart(String sid, long anchorUid) {
    }

    default void onVideoPlay(String uid, int width, int height) {
    }

    default void onVideoEnd(String uid, long anchorUid) {
    }
}
