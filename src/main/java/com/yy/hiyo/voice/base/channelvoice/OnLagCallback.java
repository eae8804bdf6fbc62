package com.yy.hiyo.voice.base.channelvoice;

/** Told about playback lag. */
public interface OnLagCallback {
}
