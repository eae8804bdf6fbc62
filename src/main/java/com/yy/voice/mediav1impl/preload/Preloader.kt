package com.yy.voice.mediav1impl.preload

import android.view.ViewGroup
import com.yy.hiyo.voice.base.mediav1.bean.CdnStreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.IMediaInterface
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.protocal.IWatcherManager

/**
 * Plays a room's CDN stream ahead of entry into the manager's preview view, kept as a 1x1 view in
 * the window's background layer; showPreview gives it full size, stop ends it.
 */
class Preloader(private val watcherManager: IWatcherManager?, private val mediaInterface: IMediaInterface) {
    private var stream: CdnStreamInfo? = null

    fun preload(s: StreamInfo?) {
        // Only CDN streams are prefetched; null or other stream types are ignored.
        val cdn = s as? CdnStreamInfo ?: return
        val view = watcherManager?.getPreVideoView() ?: return
        // Recorded only once a view exists, so stop has nothing to undo otherwise.
        stream = cdn
        mediaInterface.addOrRemoveViewToBackground(view, true)
        watcherManager.preWatchCdnLive(cdn)
    }

    fun showPreview() {
        val view = watcherManager?.getPreVideoView() ?: return
        // Without layout params only a relayout is requested.
        view.layoutParams?.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        view.requestLayout()
    }

    fun stop() {
        // With nothing preloaded stop is a no-op, and a second call does nothing.
        val cdn = stream ?: return
        stream = null
        watcherManager?.stopWatchLive(cdn.uid)
        watcherManager?.getPreVideoView()?.let { mediaInterface.addOrRemoveViewToBackground(it, false) }
    }
}
