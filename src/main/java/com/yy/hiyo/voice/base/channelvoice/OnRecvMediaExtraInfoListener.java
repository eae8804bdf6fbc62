package com.yy.hiyo.voice.base.channelvoice;

/** Receives the media extra info of the biz code it was registered for. */
public interface OnRecvMediaExtraInfoListener {
    /** data: the payload sent by uid, without the biz code. */
    void onRecvMediaExtraInfo(String uid, byte[] data);
}
