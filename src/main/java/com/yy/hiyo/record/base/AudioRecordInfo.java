package com.yy.hiyo.record.base;

import android.media.MediaRecorder;

import com.yy.base.event.kvo.KvoSource;

import java.io.File;
import java.io.RandomAccessFile;

/** One recording. Observable values: "time" (Long, ms recorded so far) and "state" (State). */
public class AudioRecordInfo extends KvoSource {
    public enum State {
        RECORDING, COMPLETE, ERROR, CANCEL, UPLOAD_SUCCESS, UPLOAD_FAILED
    }

    final String biz;
    final String localId;
    final File file;
    final int maxMs;
    /**
     * elapsedRealtime at start, so time keeps counting through deep sleep.
     */
    long startTime;
    /**
     * 0 until the recording finishes.
     */
    long totalTime;
    /**
     * Empty until UPLOAD_SUCCESS.
     */
    String recordUrl = "";
    MediaRecorder recorder;
    /**
     * Holds the file descriptor the recorder writes to; closed only after the recorder is
     * released.
     */
    RandomAccessFile out;

    AudioRecordInfo(String biz, String localId, File file, int maxMs) {
        this.biz = biz;
        this.localId = localId;
        this.file = file;
        this.maxMs = maxMs;
    }

    public long getTime() {
        Object v = getValue("time");
        // 0 before the first tick.
        return v == null ? 0L : (Long) v;
    }

    public State getState() {
        return (State) getValue("state");
    }

    /** Length of the finished recording, ms. */
    public long getTotalTime() {
        return totalTime;
    }

    public String getLocalId() {
        return localId;
    }

    /** Url of the uploaded recording, once UPLOAD_SUCCESS. */
    public String getRecordUrl() {
        return recordUrl;
    }
}
