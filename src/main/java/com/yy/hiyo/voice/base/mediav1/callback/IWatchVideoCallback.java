package com.yy.hiyo.voice.base.mediav1.callback;

import com.yy.hiyo.voice.base.mediav1.bean.VideoLoadInfo;

/** Result of loading a video outside a joined room (IMediaRoomService's external preview). */
public interface IWatchVideoCallback {
    /**
     * Each call carries its VideoLoadInfo, so one callback can serve several loads.
     */
    void onVideoPlay(VideoLoadInfo info);

    void onSizeChange(VideoLoadInfo info, int width, int height);

    void onPlayError(VideoLoadInfo info, int code, String msg);
}
