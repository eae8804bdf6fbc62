package com.yy.hiyo.voice.base.bean;

/** A change of who is on a mic in a voice channel, reported by VoiceCallBack. */
public class MicPlugInInfo {
}
