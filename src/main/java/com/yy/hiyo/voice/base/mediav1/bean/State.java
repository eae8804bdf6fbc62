/*
 * Stages of one watch, kept in StateContainer.state; isPlaying checks PLAYING.
 */
package com.yy.hiyo.voice.base.mediav1.bean;

public enum State {
    LOADING, PLAYING, FAIL, END
}
