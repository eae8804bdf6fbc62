package com.yy.hiyo.voice.base.channelvoice;

/** A view the camera preview shows in. */
public interface IThunderPreviewView {
}
