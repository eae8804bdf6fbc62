package com.yy.hiyo.voice.base.offlinevoice;

/** A sent voice message while its audio uploads: pending, then sent with the url, or failed. */
public interface ISendMsgState {
    /**
     * The pending stage, before the upload ends in finish or fail.
     */
    void prepare();

    void finish(String url);

    void fail();
}
