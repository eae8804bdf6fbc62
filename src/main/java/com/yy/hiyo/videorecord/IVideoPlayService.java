package com.yy.hiyo.videorecord;

/** The video player module. */
public interface IVideoPlayService {
    /** Directory where played videos are cached. */
    String getVideoCacheDir();

    /** Prepares the player once; then answers callback.onSuccess(). */
    void initVideoPlaySdk(VideoSdkSoInitCallback callback);
}
