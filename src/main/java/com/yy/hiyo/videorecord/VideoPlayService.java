/*
 * Keeps a "video" folder under the app cache as the player cache and creates it on init, then
 * answers the callback whether or not creation worked.
 */
package com.yy.hiyo.videorecord;

import android.content.Context;

import com.yy.base.logger.MLog;

import java.io.File;

public class VideoPlayService implements IVideoPlayService {
    private final File cacheDir;
    private boolean inited;

    public VideoPlayService(Context context) {
        cacheDir = new File(context.getCacheDir(), "video");
    }

    @Override
    public String getVideoCacheDir() {
        return cacheDir.getAbsolutePath();
    }

    @Override
    public void initVideoPlaySdk(VideoSdkSoInitCallback callback) {
        synchronized (this) {
            if (!inited) {
                // Stays false if mkdirs fails, so the next call retries; an existing directory
                // counts as success.
                inited = cacheDir.isDirectory() || cacheDir.mkdirs();
                MLog.info("VideoPlayService", "initVideoPlaySdk cache:%s ok:%b", cacheDir, inited);
            }
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
