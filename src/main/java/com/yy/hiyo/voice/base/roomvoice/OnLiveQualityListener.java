package com.yy.hiyo.voice.base.roomvoice;

/** Told about the quality of a watched live. */
public interface OnLiveQualityListener {
}
