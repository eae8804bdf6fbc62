/*
 * Runs one live watch session over either a line-based AudienceLiveWatcher or a
 * BroadcastLiveWatcher, and relays their events to the AudioStreamControl held in callback.
 * startWatchLive stores the service, view, owner uid, channel and code-rate callback, and
 * startWatch then builds the watcher and starts it. When the audience watcher reports a failure,
 * its error callback releases it and swaps in a BroadcastLiveWatcher that reuses those stored
 * values. Both kinds of watcher report through audienceCallback, which uses the state field to
 * decide what to forward. Quality stats are reported on stop events.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.utils.ToastUtils
import com.yy.hiidostatis.api.StatisContent
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.utils.StatsHelper
import com.yy.yylite.commonbase.hiido.HiidoStatis
import java.util.ArrayList
import tv.athena.live.api.wath.bean.LineStreamInfo
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener
import tv.athena.live.player.IAthLiveMediaPlayer
import tv.athena.live.player.bean.ProxyAudioVolumeInfo

class WatchLiveSelector internal constructor() : WatchSession {
    private var liveService: ILiveService? = null
    /**
     * The values set here are 0 before the first start, 1 from startWatch or a fallback swap, 2
     * after an unmuted stop or a reconnect, and 4 after a disconnect or a -3 failure; play events
     * are forwarded only in states 1 and 2.
     */
    private var state = 0
    private var view: View? = null
    private var listener: BaseLiveWatcher.Callback? = null
    private var channel: String? = null
    private var curUid: Long = 0
    private var watcher: LiveWatcher? = null
    /**
     * This is the outside listener for every relayed event; while it is null, stop events in
     * states 1 and 2 are kept in stopData, and only the latest one is kept.
     */
    internal var callback: AudioStreamControl? = null
    /**
     * Held until the next size change in state 1, which forwards it only when its uid matches and
     * stop is true, and clears it either way.
     */
    private var stopData: VideoStopData? = null
    private var stopped = false
    private var mode = 0

    // 这里记录创建参数的信息，用来兑底
    private var codeRate: String? = null
    private var statsHelper: StatsHelper? = null
    private var fallback = false
    private var codeRateCallback: OnNoMatchCodeRateCallback? = null

    /**
     * Filled as a side effect of reportStat: it first holds the audience watcher's first line and
     * is then replaced by any line marked hd.
     */
    private var lineInfo: LineStreamInfo? = null

    init {
        fallback = false
    }

    /**
     * 上报观看质量统计
     */
    private fun reportStat(success: Boolean) {
        // Builds one quality record. sfield is the code rate. sfieldtwo is the current line's
        // definition for an audience watcher ("unknown" if there is none) and "src" otherwise.
        // sfieldthree is "hd" when any line is hd, "sd" for an audience watcher without one, and
        // "src" for other watchers. For example, lines sd and hd give "hd" and leave lineInfo on
        // the hd line.
        val content = StatisContent()
        content.put("act", "hagoperf")
        content.put("perftype", "watchquality")
        content.put("sfield", codeRate) // 编码率
        var sFieldTwo = "src"
        var sFieldThree = "src"
        if (watcher is AudienceLiveWatcher) {
            sFieldThree = "sd"
            val live = watcher as AudienceLiveWatcher
            if (live.streamInfos.size > 0) {
                // 先设置为源流
                lineInfo = live.streamInfos[0]
            }
            sFieldTwo = live.currentStreamInfo?.streamDefinition ?: "unknown"


            // 高清源
            for (lineStreamInfo in live.streamInfos) {
                if (lineStreamInfo.streamDefinition == "hd") {
                    sFieldThree = "hd"
                    lineInfo = lineStreamInfo
                }
            }
        }
        content.put("sfieldtwo", sFieldTwo)
        content.put("sfieldthree", sFieldThree) // 线路是否是高清源
        HiidoStatis.reportContent(content)
    }

    override fun startWatchLive(
        liveService: ILiveService?,
        view: View,
        roomOwnerUid: Long,
        channel: String,
        codeRate: String,
        codeRateCallback: OnNoMatchCodeRateCallback?
    ) {
        // Each start resets the stop and fallback flags and overwrites the stored values that the
        // fallback path later reuses to restart watching.
        this.codeRateCallback = codeRateCallback
        stopped = false
        fallback = false
        this.liveService = liveService
        this.view = view
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(
                TAG,
                "startWatchLive curStat:" + state + ", mCurUid:" + curUid + ", roomOwnerUid:" + roomOwnerUid + ", view:" + this.view
            )
        }
        this.curUid = roomOwnerUid
        this.channel = channel //同时保存
        startWatch(codeRate)
    }

    private var audienceCallback = object : AudioStreamControl {
        override fun getWatchKey(): String {
            return ""
        }

        override fun onVideoSizeChanged(uid: String, width: Int, height: Int, rotation: Int) {
            if (MLog.isLogLevelBlowInfo()) MLog.info(
                TAG,
                "onVideoSizeChanged uid:$uid, w:$width, h:$height, r:$rotation, state:$state"
            )
            if (callback != null) { //为了保持和之前的回调保持一致，之前的回调也需要
                callback!!.onVideoSizeChanged(uid, width, height, rotation)
            }
            // In state 1 a size change is where a stop buffered while callback was null gets
            // flushed; in state 2 it also counts as play, reported with zero elapsed time and as
            // CDN.
            if (state == 1) {
                if (stopData != null) {
                    if ((TextUtils.equals(stopData!!.uid, uid)) && stopData!!.stop) {
                        callback?.onRemoteVideoStopped(uid, stopData!!.stop)
                    }
                    stopData = null
                }
            }
            if (state == 2) {
                callback?.onRemoteVideoPlay(uid, width, height, 0, true)
            }
        }

        override fun onFirstAudioData(value: Int) {
            MLog.info(TAG, "onFirstAudioData value: $value")
        }

        override fun onRemoteVideoPlay(
            uid: String,
            width: Int,
            height: Int,
            elapsed: Int,
            isCdn: Boolean
        ) {
            // The stats tracker is labelled CDN or thunder according to isCdn; the event itself is
            // dropped in states 0 and 4.
            var caller = StatsHelper.VideoTrackerCaller.THUNDER
            if (isCdn) {
                caller = StatsHelper.VideoTrackerCaller.CDN
            }
            statsHelper?.beginTracker(caller)
            if (MLog.isLogLevelBlowInfo()) MLog.info(
                TAG,
                "onRemoteVideoPlay sid:$curUid, wu:$curUid, uid:$uid, w:$width, h:$height, el:$elapsed, isCdn:$isCdn, state:$state"
            )
            if (state == 1) {
                callback?.onRemoteVideoPlay(uid, width, height, elapsed, isCdn)
            }
            if (state == 2) {
                callback?.onRemoteVideoPlay(uid, width, height, elapsed, isCdn)
            }
        }

        override fun onPlayerVolumeInfo(player: IAthLiveMediaPlayer?, speakers: ArrayList<out ProxyAudioVolumeInfo>?, totalVolume: Int) {
            callback?.onPlayerVolumeInfo(player, speakers, totalVolume)
        }

        override fun getWatchTag(): String {
            return ""
        }

        override fun addStreamListener(listener: StreamListener, enable: Boolean) {}

        override fun removeStreamListener(listener: StreamListener) {}

        override fun onRemoteVideoStopped(uid: String?, mute: Boolean) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(
                    TAG,
                    "onRemoteVideoStopped sid:$channel, wu:$curUid, uid:$uid, mute:$mute, state:$state"
                )
            }
            // For example, in state 1 an unmuted stop moves to state 2, so the state-2 branch
            // below forwards it once (or buffers it when callback is null) and reports stats.
            if (mute) {
                callback?.onRemoteVideoStopped(uid, mute)
                reportStat(true)
            } else {
                state = 2
            }
            statsHelper?.beginTracker(StatsHelper.VideoTrackerCaller.THUNDER)
            if (state == 1) {
                if (callback == null) {
                    stopData = VideoStopData(uid, mute)
                } else {
                    callback!!.onRemoteVideoStopped(uid, mute)
                }
            }
            if (state == 2) {
                if (callback == null) {
                    stopData = VideoStopData(uid, mute)
                } else {
                    callback!!.onRemoteVideoStopped(uid, mute)
                }
                reportStat(true)
            }
        }
    }

    private var thunderListener = object : AbscThunderEventListener() {
    }

    private var fallbackListener = object : LiveEventListener {
        override fun onTapRecReconnect() {
            // Reconnect and disconnect call callback directly rather than going through
            // audienceCallback, so they report no stats and buffer nothing; a disconnect leaves
            // state 4, where play events stop being forwarded.
            callback?.onRemoteVideoStopped(curUid.toString(), false)
            state = 2
        }

        override fun onTapRecDisconnect() {
            callback?.onRemoteVideoStopped(curUid.toString(), true)
            state = 4
        }
    }

    private fun ensureWatcher() {
        // A later startWatchLive reuses whatever watcher is stored here, including a
        // BroadcastLiveWatcher left behind by a fallback; only onDestroy clears it.
        if (watcher == null) {
            if (mode == 0) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "ensureWatcher")
                }
                // Mode 0 builds the line-based audience watcher with a checker that always passes,
                // and routes its failures through bindWatcherCallbacks.
                watcher = AudienceLiveWatcher(audienceCallback)
                watcher?.setLiveEventListener(fallbackListener)
                (watcher as AudienceLiveWatcher).setChecker(object : AudienceLiveWatcher.FlagChecker { override fun check() = true })
                // A failing line is replaced by another line of the room before falling back to thunder.
                (watcher as AudienceLiveWatcher).setEnableAutoChangeCdn(true)
                // A line that stops fails like one that errs: the next untried line plays, or -4 falls back to thunder.
                val audience = watcher as AudienceLiveWatcher
                audience.streamStopListener = AudienceLiveWatcher.StreamStopListener { PlayerEventHandler(audience, codeRateCallback).onPlayerError(null, 0, 0) }
                bindWatcherCallbacks()
            } else {
                // Any other mode builds a BroadcastLiveWatcher straight away, and only its -3
                // failure is handled.
                val broadcastWatcher = BroadcastLiveWatcher(audienceCallback)
                broadcastWatcher.setLiveEventListener(fallbackListener)
                attachFailListener(broadcastWatcher)
                watcher = broadcastWatcher
            }
        }
    }

    /**
     * Binds the audience watcher's error callback, its stream controller and the room callback
     * saved by setRoomInfo. This runs only when ensureWatcher creates the watcher, so setRoomInfo
     * has to come before the first start for that callback to be passed on.
     */
    private fun bindWatcherCallbacks() {
        if (watcher != null) {
            watcher!!.setErrorCallback(object : WatchErrorCallback {
                override fun onWatchLiveFailed(code: Int, reason: String) {
                    // On failure the audience watcher is released and replaced by a
                    // BroadcastLiveWatcher on the same audienceCallback, with state set back to 1.
                    fallback = true
                    //兑底方案
                    watcher?.release()

                    if (MLog.isLogLevelBlowInfo()) MLog.info(
                        TAG,
                        "onWatchLiveFailed go old way, code:$code, reason:$reason"
                    )
                    // The toast and the code-rate notice appear only in debuggable builds whose
                    // channel plugin id is radio.
                    if (RuntimeContext.sIsDebuggable && ("radio" == RuntimeContext.getChannelPluginId())) {
                        ToastUtils.showToast(
                            RuntimeContext.sApplicationContext,
                            "没有流信息，走老版本thunder观看",
                            Toast.LENGTH_SHORT
                        )
                        codeRateCallback?.codeRadeChangeInfo("thunder观看")
                    }
                    state = 1
                    watcher = BroadcastLiveWatcher(audienceCallback)
                    val broadcastWatcher = watcher as BroadcastLiveWatcher
                    attachFailListener(broadcastWatcher)
                    // The failure code decides how far the fallback goes. -2, -5, -6 and -7 attach
                    // reconnect handling and prepare video without starting. -1, -4 and -8 prepare
                    // video and, when a view exists, start watching with the stored values. Other
                    // codes leave the new watcher idle.
                    when (code) {
                        -2, -5, -6, -7 -> {
                            broadcastWatcher.setLiveEventListener(fallbackListener)
                            broadcastWatcher.listenLineInfo(channel, liveService)
                            //切换
                            broadcastWatcher.changeToVideo()
                        }
                        -1, -4, -8 -> {
                            broadcastWatcher.listenLineInfo(channel, liveService)
                            broadcastWatcher.changeToVideo()
                            if (view != null) broadcastWatcher.startWatchLive(
                                liveService,
                                view!!,
                                curUid,
                                channel ?: "",
                                codeRate ?: "",
                                codeRateCallback
                            )
                        }
                        else -> {}
                    }
                    pendingTask?.run()
                    pendingTask = null
                }
            })
            (watcher as? AudienceLiveWatcher)?.streamController = audienceCallback
            watcher?.setWatchCallback(listener)
        }
    }

    /**
     * Only code -3 is acted on: it is reported as a muted stop through audienceCallback, so stats
     * are reported, and state ends at 4; every other code is only logged.
     */
    private fun attachFailListener(w: BroadcastLiveWatcher) {
        w.setErrorCallback(object : WatchErrorCallback {
            override fun onWatchLiveFailed(code: Int, reason: String) {
                MLog.error(TAG, "onWatchLiveFailed code:$code, reason:$reason")
                if (code == -3) {
                    audienceCallback.onRemoteVideoStopped(curUid.toString(), true)
                    state = 4
                }
            }
        })
        // Each time a BroadcastLiveWatcher gets this failure listener, callback, if set, is told
        // that the watcher changed.
        callback?.onWatcherChanged(false)
    }

    fun getCallback(): AudioStreamControl? {
        return callback
    }

    private var pendingTask: Runnable? = null

    /**
     * 开始播放
     */
    private fun startWatch(rate: String) {
        state = 1
        ensureWatcher()
        codeRate = rate
        // The audience watcher waits for lines first (state 1), then subscribes to the room's lines.
        (watcher as? AudienceLiveWatcher)?.let { it.changeToVideo(); it.listenLineInfo(channel, liveService) }
        // The non-null asserts rely on startWatchLive having stored the view and channel just
        // before this call.
        watcher?.startWatchLive(liveService, view!!, curUid, channel!!, rate, codeRateCallback)
    }

    override fun setWatchOptions(options: LiveEventListener?) {

    }

    override fun setRoomInfo(callback: BaseLiveWatcher.Callback?) {
        super.setRoomInfo(callback)
        //先存着
        listener = callback
    }

    /**
     * Releases the watcher and drops the pending task, the code-rate callback and the line info;
     * the outside callback, view and state are not cleared here.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (watcher != null) {
            watcher!!.release()
        }
        watcher = null
        pendingTask = null
        codeRateCallback = null

        lineInfo = null

        VoiceSdkHelper.unregisterThunderListener(liveService, thunderListener)
    }

    /**
     * A buffered stop event. Equality covers both uid and stop, and hashCode is the uid hash times
     * 31, plus 1 when stopped; for example, a null uid with stop true gives 1.
     */
    class VideoStopData(val uid: String?, val stop: Boolean) {
        override fun toString(): String {
            return "VideoStopData(uid=$uid, stop=$stop)"
        }

        override fun hashCode(): Int {
            return (uid?.hashCode() ?: 0) * 31 + if (stop) 1 else 0
        }

        override fun equals(other: Any?): Boolean {
            return when {
                this === other -> {
                    true
                }
                other !is VideoStopData -> {
                    false
                }
                else -> this.uid == other.uid && this.stop == other.stop
            }
        }
    }

    companion object {
        private const val TAG = "WatchLiveSelector"
    }
}
