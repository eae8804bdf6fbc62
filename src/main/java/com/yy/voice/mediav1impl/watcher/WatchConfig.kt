package com.yy.voice.mediav1impl.watcher

/**
 * Player options for one watch. stopFlag is the unsubscribe flag used when a source watch stops
 * (unset: stay subscribed); a retrying watch keeps its timeout through resumes.
 */
class WatchConfig(
    val watchFailedTips: Boolean,
    val retry: Boolean,
    val isAutoRetryStream: Boolean,
    val mutedRemoteAudio: Boolean,
    val stopFlag: Boolean? = null,
    val isDirectRenderToSurface: Boolean = false
) {
    /**
     * A retrying watch skips resume, so its timeout keeps running.
     */
    fun skipResume(): Boolean = retry

    /**
     * Leaves out stopFlag and direct render, so two configs may print alike.
     */
    override fun toString(): String =
        "WatchConfig(tips:$watchFailedTips, retry:$retry, autoRetry:$isAutoRetryStream, muted:$mutedRemoteAudio)"
}
