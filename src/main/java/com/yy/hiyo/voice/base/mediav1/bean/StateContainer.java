package com.yy.hiyo.voice.base.mediav1.bean;

import android.view.ViewGroup;

/**
 * Watch state of one uid: what is watched, into which view, how far it got and the video size.
 * state is null until a watch starts. Written by the player callbacks, read from any thread.
 */
public class StateContainer {
    /**
     * from starts as NORMAL, so a watch that never sets it keeps the remote audio on.
     */
    public volatile From from = From.NORMAL;
    public volatile State state;
    public volatile StreamInfo watchingStream;
    public volatile ViewGroup watchingView;
    public volatile int width;
    public volatile int height;
    public volatile int rotation;

    public StateContainer(StreamInfo watchingStream) {
        this.watchingStream = watchingStream;
    }

    /**
     * Both sides must be positive. For example, 0x720 means no frame size is known yet, and
     * 1280x720 is valid.
     */
    public boolean hasValidSize() {
        return width > 0 && height > 0;
    }

    public boolean isPlaying() {
        return state == State.PLAYING;
    }

    @Override
    public String toString() {
        return "StateContainer(" + from + ", " + state + ", " + watchingStream + ", " + width + "x" + height + ")";
    }
}
