package com.yy.hiyo.voice.base.channelvoice;

/** Told about local video statistics. */
public interface ILocalVideoStatsCallback {
}
