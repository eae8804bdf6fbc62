package com.yy.hiyo.voice.base.bean;

/** An audio effect preset chosen in KTV; passed to the voice service as it is. */
public class KtvAudioEffect {
}
