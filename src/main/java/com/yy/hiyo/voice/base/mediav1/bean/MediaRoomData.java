package com.yy.hiyo.voice.base.mediav1.bean;

/** Per-room values the watchers report with: entry, scene and whether CDN play has failed. */
public class MediaRoomData {
    /**
     * The fields are volatile, so a value set on one thread is seen by watchers on other threads
     * without locking.
     */
    private volatile int enterEntry;
    private volatile long sceneId;
    private volatile boolean cdnHasPlayFail;

    public int getEnterEntry() {
        return enterEntry;
    }

    public void setEnterEntry(int enterEntry) {
        this.enterEntry = enterEntry;
    }

    public long getSceneId() {
        return sceneId;
    }

    public void setSceneId(long sceneId) {
        this.sceneId = sceneId;
    }

    public void setCdnHasPlayFail(boolean fail) {
        this.cdnHasPlayFail = fail;
    }
}
