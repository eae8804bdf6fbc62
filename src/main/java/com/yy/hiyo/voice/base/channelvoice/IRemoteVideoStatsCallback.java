package com.yy.hiyo.voice.base.channelvoice;

/** Told about remote video statistics. */
public interface IRemoteVideoStatsCallback {
}
