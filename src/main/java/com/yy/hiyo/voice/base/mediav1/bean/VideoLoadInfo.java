package com.yy.hiyo.voice.base.mediav1.bean;

/** A video to load outside a joined room: the room's cid and its middleware (line) info. */
public class VideoLoadInfo {
    private final String cid;
    private final String middleWareInfo;

    public VideoLoadInfo(String cid, String middleWareInfo) {
        this.cid = cid;
        this.middleWareInfo = middleWareInfo;
    }

    public String getCid() {
        return cid;
    }

    public String getMiddleWareInfo() {
        return middleWareInfo;
    }

    @Override
    public String toString() {
        // middleWareInfo is left out, so logs show only the cid.
        return "VideoLoadInfo(cid:" + cid + ")";
    }
}
