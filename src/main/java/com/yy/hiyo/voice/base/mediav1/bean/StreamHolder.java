package com.yy.hiyo.voice.base.mediav1.bean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * All streams known for one room. The list is copy-on-write, since the RTC and line callbacks
 * change it on their own threads while watchers iterate it.
 */
public class StreamHolder {
    public final String cid;
    public final List<StreamInfo> streams = new CopyOnWriteArrayList<>();
    /**
     * This starts as CDN_CHECKING. WatchLiveStrategy prefers the RTC video only once it reads
     * CDN_END.
     */
    public volatile CdnStatus cdnStatus = CdnStatus.CDN_CHECKING;

    public StreamHolder(String cid) {
        this.cid = cid;
    }

    public boolean hasVideoStream() {
        for (StreamInfo s : streams) {
            // Either kind counts, so a room that has only CDN lines still has video.
            if (s.getType() == StreamType.STREAM_TYPE_THUNDER_VIDEO || s.getType() == StreamType.STREAM_TYPE_CDN_AV) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "StreamHolder(cid:" + cid + ", cdn:" + cdnStatus + ", streams:" + streams + ")";
    }
}
