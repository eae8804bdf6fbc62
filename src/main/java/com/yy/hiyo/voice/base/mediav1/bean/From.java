package com.yy.hiyo.voice.base.mediav1.bean;

/**
 * Why a stream is watched. mutateVoice: the remote audio stays muted (previews play silently);
 * source: the name reported to the player statistics.
 */
public enum From {
    /**
     * NORMAL keeps remote audio on and reports "normal" as its statistics source.
     */
    NORMAL(false, "normal"),
    PREVIEW(true, "preview"),
    CHANGE_CODE_RATE(false, "change_code_rate"),
    EXT_PREVIEW(true, "ext_preview"),
    EXT_LIST_PREVIEW(true, "ext_list_preview"),
    /**
     * WatchLiveStrategy.onWatchFail uses this when a failed watch falls back to the RTC video, so
     * the voice stays audible.
     */
    FORCE_SWITCH_THUNDER(false, "force_switch_thunder"),
    SWIPE_LIST_PREVIEW(true, "swipe_list_preview");

    public final boolean mutateVoice;
    public final String source;

    From(boolean mutateVoice, String source) {
        this.mutateVoice = mutateVoice;
        this.source = source;
    }
}
