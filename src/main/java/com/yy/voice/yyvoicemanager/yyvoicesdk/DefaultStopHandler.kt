package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.base.logger.MLog

/**
 * Tells the caller's AudioStreamControl that the video no longer plays when the player stops or
 * fails, and when the watch was stopped.
 */
class DefaultStopHandler : StopHandler {
    /**
     * The getter hides a control that is no longer enabled: it reads as null and gets no calls.
     */
    private var control: AudioStreamControl? = null
        get() = field?.takeIf { it.enabled }

    override fun setAudioStreamControl(control: AudioStreamControl?) {
        this.control = control
    }

    override fun handlePlayStatus(status: Int, reason: Int) {
        MLog.info("DefaultStopHandler", "handlePlayStatus status:$status, reason:$reason")
        // Only stop (3) and error (4) mark the video as not playing; other statuses are logged
        // only.
        if (status == 3 || status == 4) control?.setVideoPlaying(false)
    }

    override fun onStopAsync() {
        control?.setVideoPlaying(false)
    }
}
