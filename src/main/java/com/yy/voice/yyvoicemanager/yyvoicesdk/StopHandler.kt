package com.yy.voice.yyvoicemanager.yyvoicesdk

/**
 * Hook a CDN watch calls with the player's stop (3) and error (4) statuses, and after it stopped.
 */
interface StopHandler {
    fun setAudioStreamControl(control: AudioStreamControl?)

    fun handlePlayStatus(status: Int, reason: Int)

    /**
     * Called once the watch has stopped, with no player status.
     */
    fun onStopAsync()
}
