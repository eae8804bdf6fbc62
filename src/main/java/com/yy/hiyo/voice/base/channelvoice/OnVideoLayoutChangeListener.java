/*
 * Receives the multi-video layout as a list of VideoPositionWrapper after it changes.
 */
package com.yy.hiyo.voice.base.channelvoice;

import com.yy.hiyo.voice.base.bean.VideoPositionWrapper;

import java.util.List;

public interface OnVideoLayoutChangeListener {
    void onVideoLayoutChange(List<VideoPositionWrapper> positions);
}
