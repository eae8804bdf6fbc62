package com.yy.hiyo.voice.base.channelvoice;

/** Options of a multi-user video: mute everyone's voice, show nicknames on the videos. */
public class MultiVideoConfig {
    /**
     * Fields are public and not final, so holders can change them after construction.
     */
    public boolean shouldMuteAllVoice;
    public boolean showVideoNick;

    public MultiVideoConfig(boolean shouldMuteAllVoice, boolean showVideoNick) {
        this.shouldMuteAllVoice = shouldMuteAllVoice;
        this.showVideoNick = showVideoNick;
    }
}
