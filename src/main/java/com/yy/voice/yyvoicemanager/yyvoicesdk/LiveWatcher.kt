/*
 * Callers set the event listener and error callback, start a watch on a view for an owner uid,
 * channel and code rate, and end it with stopWatchLive. setWatchCallback and release have empty
 * bodies, so a watcher needs them only when it reports state changes or holds something to free.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.view.View
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import tv.athena.live.player.IAthLiveMediaPlayer
import tv.athena.live.player.bean.ATHLiveMixVideoInfo
import tv.athena.live.player.bean.ATHMixLayoutVideoInfo
import java.nio.ByteBuffer

/**
 * A pluggable watch strategy: CDN lines (AudienceLiveWatcher) or the thunder source stream (BroadcastLiveWatcher).
 * The on* hooks receive the CDN player's events (see PlayerEventHandler); they do nothing by default.
 */
interface LiveWatcher : BaseLiveWatcher {
    fun setLiveEventListener(listener: LiveEventListener?)
    fun setErrorCallback(callback: WatchErrorCallback?)
    fun setWatchCallback(callback: BaseLiveWatcher.Callback?) {}
    /**
     * The code-rate callback defaults to null, so a caller that doesn't handle a missing code rate
     * can leave it out.
     */
    fun startWatchLive(liveService: ILiveService?, view: View, uid: Long, channel: String, codeRate: String,
        callback: OnNoMatchCodeRateCallback? = null)
    fun stopWatchLive(uid: Long, stop: Boolean)
    fun changeToVideo()
    /**
     * Empty by default; a watcher that owns players or views frees them here.
     */
    fun release() {}
    fun onMediaData(player: IAthLiveMediaPlayer?, uid: String?, data: ByteBuffer?, length: Int) {}
    fun onVideoSizeChanged(player: IAthLiveMediaPlayer?, width: Int, height: Int) {}
    fun onVideoStateChanged(player: IAthLiveMediaPlayer?, state: Int, param1: Int, param2: Int) {}
    fun onMixVideoInfo(player: IAthLiveMediaPlayer?, width: Int, height: Int, scaleType: Int, infos: ArrayList<ATHLiveMixVideoInfo>) {}
    fun onMixLayoutInfo(player: IAthLiveMediaPlayer?, width: Int, height: Int, scaleType: Int, infos: ArrayList<ATHMixLayoutVideoInfo>) {}
}
