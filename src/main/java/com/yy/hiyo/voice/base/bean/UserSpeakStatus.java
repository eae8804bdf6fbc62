package com.yy.hiyo.voice.base.bean;

/** Whether a user in a voice channel is speaking, reported by VoiceCallBack. */
public class UserSpeakStatus {
}
