package com.yy.hiyo.voice.base.mediav1.bean;

/**
 * One stream a room can watch: its kind and the uid of the user who publishes it.
 */
public class StreamInfo {
    private final StreamType type;
    private final String uid;

    public StreamInfo(StreamType type, String uid) {
        this.type = type;
        this.uid = uid;
    }

    public StreamType getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    /** The line's code rate ("sd", "hd" ...); empty for streams without code rates. */
    public String getCodeRate() {
        // Returns "" here and never null, so callers can compare it with equals without a null
        // check.
        return "";
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + type + ", uid:" + uid + ")";
    }
}
