package com.yy.hiyo.voice.base.offlinevoice;

/** Stages of one recording. */
public interface IRecordLifecycle {
    /**
     * The first stage of one recording; the other callbacks report on that same recording.
     */
    void onStart();

    void onSlideCancel();

    void onFinish();

    /** Recording finished with totalTime ms. */
    void onRecordSuccess(long totalTime);

    /** The message of totalTime ms was sent. */
    void onSuccess(long totalTime);
}
