package com.yy.hiyo.voice.base.channelvoice;

/** The voice engine behind IKtvVideoService. */
public interface IVoiceEngine {
}
