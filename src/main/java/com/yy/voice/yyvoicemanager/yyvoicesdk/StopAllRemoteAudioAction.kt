/*
 * Asks the audio service to stop every remote audio stream; a null live or audio service makes it
 * a no-op.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.mediav1.service.ILiveService

/**
 * 功能描述：停止所有远端音频流
 *
 */
internal class StopAllRemoteAudioAction(private val liveService: ILiveService?) : () -> Unit {
    override fun invoke() {
        liveService?.audioLiveService?.stopAllRemoteAudioStreams(true)
    }
}
