/*
 * Binds a remote user's video to a ThunderPlayerView and reports whether the SDK accepted it. The
 * view is made visible and wrapped in a canvas keyed by the remote uid as a string. That canvas
 * and its scale mode are then set on the video service, and both calls must return 0 for a true
 * result.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.view.View
import com.thunder.livesdk.ThunderVideoCanvas
import com.thunder.livesdk.video.ThunderPlayerView
import com.yy.appbase.extensions.setVisibleRight
import com.yy.base.logger.MLog
import com.yy.hiyo.voice.base.mediav1.service.ILiveService

internal class SetUpRemotePlayAction(
    private val liveService: ILiveService?
) : (View, Long) -> Boolean {
    override fun invoke(view: View, remoteUid: Long): Boolean {
        // Any other View type, or a null live or video service, yields false without any SDK call.
        return if (view is ThunderPlayerView) {
            view.setVisibleRight()
            val canvas = ThunderVideoCanvas(
                view,
                0,
                "$remoteUid"
            )
            liveService?.videoLiveService?.let { videoLiveService ->
                val setRemoteVideoCanvas = videoLiveService.setRemoteVideoCanvas(canvas)
                val setRemoteCanvasScaleMode =
                    videoLiveService.setRemoteCanvasScaleMode(
                        "$remoteUid",
                        2
                    )

                // Both SDK calls run even if the first fails; for example, canvas 0 with scale
                // mode -1 gives false.
                val success =
                    (setRemoteVideoCanvas == 0) && (setRemoteCanvasScaleMode == 0)
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(
                        "TAG",
                        "setUpRemotePlay remoteVideoCanvas:$setRemoteVideoCanvas, remoteCanvasScaleMode:$setRemoteCanvasScaleMode"
                    )
                }
                success
            } ?: false
        } else {
            false
        }
    }
}
