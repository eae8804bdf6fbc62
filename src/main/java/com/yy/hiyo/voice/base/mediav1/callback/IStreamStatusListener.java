/*
 * Each call names the room's StreamHolder and the stream type it concerns; listeners are added
 * through IStreamManager.addStreamListener. WatchLiveStrategy reacts only to onStreamArrive, and
 * only while it has a stream-open callback.
 */
package com.yy.hiyo.voice.base.mediav1.callback;

import com.yy.hiyo.voice.base.mediav1.bean.StreamHolder;
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo;
import com.yy.hiyo.voice.base.mediav1.bean.StreamType;

import java.util.List;

/** Changes of a room's streams, per stream type. */
public interface IStreamStatusListener {
    void onStreamArrive(StreamHolder holder, List<StreamInfo> added, StreamType type);

    void onNoStream(StreamHolder holder, StreamType type);

    void onStreamLeave(StreamHolder holder, List<StreamInfo> removed, StreamType type);
}
