package com.yy.hiyo.voice.base.mediav1.bean;

/** The anchor's video on the RTC channel (the "source" stream). */
public class ThunderVideoStreamInfo extends StreamInfo {
    /**
     * The type is not fixed here; whatever the caller passes is kept.
     */
    public ThunderVideoStreamInfo(StreamType type, String uid) {
        super(type, uid);
    }
}
