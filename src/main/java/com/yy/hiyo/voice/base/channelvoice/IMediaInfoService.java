package com.yy.hiyo.voice.base.channelvoice;

/** Media information service of the voice module (registered by VoiceModuleLoader). */
public interface IMediaInfoService {
}
