package com.yy.hiyo.voice.base.mediav1.protocal;

import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo;

/**
 * Receives the stream that started playing; register it through
 * IWatcherManager.registerOnVideoPlayListener.
 */
public interface OnVideoPlayListener {
    void onVideoPlay(StreamInfo streamInfo);
}
