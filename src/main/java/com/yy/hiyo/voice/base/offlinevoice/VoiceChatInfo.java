package com.yy.hiyo.voice.base.offlinevoice;

import com.yy.base.event.kvo.KvoSource;

/**
 * A voice message as the chat shows it. Observable values: "state" (VoicePlayState) and
 * "progress" (Long, ms played).
 */
public class VoiceChatInfo extends KvoSource {
    /**
     * The audio url identifies the message; onDeleteMsg stops its playback by this url.
     */
    private final String url;

    public VoiceChatInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
