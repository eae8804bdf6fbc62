package com.yy.hiyo.voice.base.bean;

/** Set-up of the camera effect engine; passed to the voice service as it is. */
public class VideoEffectConfig {
}
