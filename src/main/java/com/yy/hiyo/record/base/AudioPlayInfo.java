/*
 * Holds one playback's url, its MediaPlayer and the observed time and state; RecordService fills
 * the fields and reads them back.
 */
package com.yy.hiyo.record.base;

import android.media.MediaPlayer;

import com.yy.base.event.kvo.KvoSource;

/** One playback. Observable values: "time" (Long, ms played, every progressInterval ms) and "state" (State). */
public class AudioPlayInfo extends KvoSource {
    public enum State {
        START, PAUSE, RESUME, COMPLETE, STOP, ERROR, DOWNLOAD_FAILED
    }

    public long progressInterval = 1000L;
    final String recordUrl;
    /**
     * Set while a player exists; RecordService clears it to null on release.
     */
    MediaPlayer player;

    AudioPlayInfo(String recordUrl) {
        this.recordUrl = recordUrl;
    }

    public State getState() {
        return (State) getValue("state");
    }

    public long getTime() {
        Object v = getValue("time");
        // Reads 0 before the first progress tick.
        return v == null ? 0L : (Long) v;
    }

    public String getRecordUrl() {
        return recordUrl;
    }
}
