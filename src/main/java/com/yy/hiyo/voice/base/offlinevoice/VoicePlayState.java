/*
 * Playback states of a voice message, published as VoiceChatInfo's "state".
 */
package com.yy.hiyo.voice.base.offlinevoice;

public enum VoicePlayState {
    LOADING, PLAYING, PAUSE, COMPLETE, STOP
}
