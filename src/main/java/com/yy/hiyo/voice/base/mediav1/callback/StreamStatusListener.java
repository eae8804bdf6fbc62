package com.yy.hiyo.voice.base.mediav1.callback;

import com.yy.hiyo.voice.base.mediav1.bean.StreamHolder;
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo;
import com.yy.hiyo.voice.base.mediav1.bean.StreamType;

import java.util.List;

/** A stream listener that follows arrivals and ends only; single stream leaves are ignored. */
public interface StreamStatusListener extends IStreamStatusListener {
    /**
     * This default is empty, so implementers write only the arrival and no-stream cases, as
     * WatchLiveStrategy does.
     */
    @Override
    default void onStreamLeave(StreamHolder holder, List<StreamInfo> removed, StreamType type) {
    }
}
