package com.yy.hiyo.voice.base.bean.event;

/** Outcome of asking a watched live stream for a code rate. */
public interface OnNoMatchCodeRateCallback {
    /** No stream has the asked code rate. */
    void onNoMatchCodeRate();

    /** The watch is switching to the asked code rate. */
    void onChangeCodeRateSuccess();

    /** Which stream/rate is now watched, as text. */
    void codeRadeChangeInfo(String info);

    /** The stream offers no code rates at all. */
    void onNoCodeRate();

    /** A code-rate change is about to start. */
    void beforeChangeCodeRate();
}
