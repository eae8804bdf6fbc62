package com.yy.hiyo.voice.base.channelvoice;

/** The host of a multi-user video. */
public interface IMultiVideoEventHandler {
    /** Uid of the channel owner. */
    long getOwnerUid();
}
