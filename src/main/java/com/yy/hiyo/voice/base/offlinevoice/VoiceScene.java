package com.yy.hiyo.voice.base.offlinevoice;

/** Where voice messages are recorded: a channel or a private chat. */
public enum VoiceScene {
    /**
     * Passed to getRecordView to say where the record panel is shown.
     */
    CHANNEL, IM
}
