package com.yy.hiyo.voice.base.channelvoice;

/** A view remote video plays in. */
public interface IThunderPlayerView {
}
