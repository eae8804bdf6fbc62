/*
 * Builds a camera preview when invoked: it ensures the engine has a live service, starts the
 * preview into the given view, and registers a PreviewStartListener that tells the engine's
 * preview callbacks once the preview begins. Video is then enabled and the encoder configured on
 * that same service.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.view.SurfaceView
import android.view.View
import com.thunder.livesdk.ThunderVideoEncoderConfiguration
import com.thunder.livesdk.video.ThunderPreviewView
import com.yy.appbase.extension.children
import com.yy.voice.mediav1impl.LiveComponentFactory

/**
 * The engine is public so PreviewStartListener can reach its preview lock and callbacks.
 */
internal class SetupPreviewAction(
    val engine: VoiceEngineImpl,
    private val view: View,
    private val useFront: Boolean
) :
    Function0<Unit> {
    override fun invoke() {
        // The engine's live service is created on first use and kept, so a joined room survives.
        engine.liveService = engine.liveService ?: LiveComponentFactory.createLiveService()
        engine.liveService?.videoLiveService?.setRecordModePicture(false)
        engine.context.run {
            engine.startPreview(this, engine.liveService, view, useFront)
        }
        // Everything in this block is skipped if the live service is still null.
        engine.liveService?.run {
            registerAbsThunderEventListener(
                PreviewStartListener(
                    this,
                    this@SetupPreviewAction
                )
            )
            engine.enableVideo()
            videoLiveService?.setVideoEncoderConfig(
                ThunderVideoEncoderConfiguration(0, 4)
            )

            // Keep the preview surfaces drawn on top of the other views
            if (view is ThunderPreviewView) {
                for (child in view.children) {
                    if (child is SurfaceView) {
                        child.setZOrderOnTop(true)
                        child.setZOrderMediaOverlay(true)
                    }
                }
            }
        }
    }
}
