package com.yy.appbase.live;

/** Told when a live video starts showing. */
public interface LiveCallback {
    /**
     * Called when the video of uid begins showing, with its size.
     */
    void onVideoStart(long uid, int width, int height, boolean isMini);
}
