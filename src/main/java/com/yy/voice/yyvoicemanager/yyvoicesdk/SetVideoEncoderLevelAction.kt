/*
 * Applies a video encoder configuration built from a fixed first argument and the level given at
 * construction, doing nothing when the live or video service is null.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.thunder.livesdk.ThunderVideoEncoderConfiguration
import com.yy.hiyo.voice.base.mediav1.service.ILiveService

internal class SetVideoEncoderLevelAction(
    private val liveService: ILiveService?,
    private val level: Int
) : () -> Unit {
    override fun invoke() {
        liveService?.apply {
            videoLiveService?.setVideoEncoderConfig(ThunderVideoEncoderConfiguration(3, level))
        }
    }
}
