/*
 * Forwards a multi-video layout update to the video service in one call. The update carries the
 * per-video positions, a background position, an optional background bitmap and the container.
 * Nothing happens when the live or video service is null.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.graphics.Bitmap
import android.view.ViewGroup
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import java.util.ArrayList
import tv.athena.live.api.videoarea.VideoPositionWrapper

internal class UpdateMultiVideoLayoutAction(
    private val liveService: ILiveService?,
    private val videoPositionWrappers: ArrayList<VideoPositionWrapper>,
    private val bgPositionWrapper: VideoPositionWrapper,
    private val bgBitmap: Bitmap?,
    private val viewContainer: ViewGroup?
) : () -> Unit {
    override fun invoke() {
        liveService?.apply {
            // All arguments pass through unchanged, including the same list instance held since
            // construction.
            videoLiveService?.updateMultiVideoViewLayoutParam(
                videoPositionWrappers,
                bgPositionWrapper,
                bgBitmap,
                viewContainer
            )
        }
    }
}
