package com.yy.hiyo.voice.base.channelvoice;

/** Access to the RTC engine. */
public interface IRtcEnginer {
}
