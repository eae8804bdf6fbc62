package com.yy.hiyo.voice.base.voiceprogressbar;

/** The KTV progress bar service (registered by VoiceModuleLoader). */
public interface IProgressBarService {
}
