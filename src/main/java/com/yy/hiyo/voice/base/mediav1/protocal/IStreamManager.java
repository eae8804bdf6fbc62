package com.yy.hiyo.voice.base.mediav1.protocal;

import com.yy.hiyo.voice.base.mediav1.bean.StreamHolder;
import com.yy.hiyo.voice.base.mediav1.callback.IStreamStatusListener;

/** Collects a room's streams (CDN lines and RTC videos) and tells listeners when they change. */
public interface IStreamManager {
    void forceRefreshLineInfo();

    void listenLineInfo(String middleWareInfo);

    StreamHolder getStreamHolder();

    /**
     * WatchLiveStrategy.stop does not remove its listener; it ignores arrivals instead.
     */
    void addStreamListener(IStreamStatusListener listener);

    void bizChangeToVideoMode(boolean videoMode);
}
