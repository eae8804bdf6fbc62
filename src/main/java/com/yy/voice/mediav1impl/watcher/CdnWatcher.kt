/*
 * Plays a channel's CDN stream into a view and relays the player's events to the shared
 * StateContainer, the AudioStreamControl and the listeners held by BaseWatcher. startWatch first
 * initialises the video play SDK. Only on success does startWatchLive run through onUi, where it
 * picks or reattaches the target view, starts the CDN player and arms an 8-second timeout. Player
 * callbacks then move the state through LOADING, PLAYING, END or FAIL, cancel the timeout and
 * report failures, and stop() clears the watch and stops the player on the held view. onDestroy
 * stops, then reports the time to first frame once per watching session.
 */
package com.yy.voice.mediav1impl.watcher

import android.view.View
import android.view.ViewGroup
import com.yy.appbase.extensions.onUi
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.hiyo.videorecord.IVideoPlayService
import com.yy.hiyo.videorecord.VideoSdkSoInitCallback
import com.yy.hiyo.voice.base.mediav1.bean.CdnStreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.From
import com.yy.hiyo.voice.base.mediav1.bean.State
import com.yy.hiyo.voice.base.mediav1.bean.StateContainer
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.protocal.WatchFail
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.mediav1impl.room.RoomContact
import com.yy.voice.yyvoicemanager.StatReporter
import com.yy.voice.yyvoicemanager.yyvoicesdk.AudioStreamControl
import com.yy.voice.yyvoicemanager.yyvoicesdk.DefaultStopHandler
import com.yy.voice.yyvoicemanager.yyvoicesdk.StopHandler
import com.yy.voice.yyvoicemanager.yyvoicesdk.VoiceSdkHelper
import com.yy.yylite.commonbase.hiido.HiidoStatis
import java.nio.ByteBuffer
import tv.athena.live.api.wath.bean.LineStreamInfo
import tv.athena.live.player.AbsMediaPlayerEventHandler
import tv.athena.live.player.IAthLiveMediaPlayer
import tv.athena.live.player.bean.ProxyAudioVolumeInfo

class CdnWatcher(
    cid: String,
    liveService: ILiveService,
    state: StateContainer,
    contact: RoomContact
) : BaseWatcher(cid, liveService, state, contact) {

    /**
     * Carries the channel id so log lines from several watchers can be told apart.
     */
    private val tag = "SimpleCdnWatcher_$cid"

    /**
     * Also passes the control to stopHandler so both hold the same one; stopHandler already exists
     * here because this is only called after construction.
     */
    override fun setAudioStreamControl(control: AudioStreamControl?) {
        super.setAudioStreamControl(control)
        stopHandler.setAudioStreamControl(control)
    }

    /**
     * Time in ms allowed from starting the player to the first frame before the watch is declared
     * timed out.
     */
    private val timeoutMs: Long = 8000L

    private val stopHandler: StopHandler = DefaultStopHandler()

    /**
     * Runs on the main thread unless cancelTimeout removes it within timeoutMs. It reports the
     * monitor code and gives watcherState to the fail callback with TIMEOUT, and leaves the state
     * itself unchanged.
     */
    private val timeoutRunnable = object : Runnable {
        override fun run() {
            HiidoStatis.reportAppMonitorReturnCode("live/streamselect", timeoutMs, "6")
            failCallback?.onWatchFailCallback(watcherState, WatchFail.TIMEOUT, "timeout watch cdn")
        }
    }

    //首帧播放后为true，之前忽略播放状态1
    @Volatile
    private var firstIdleConsumed = false

    /**
     * The base bookkeeping runs before the SDK is loaded, so startTime also counts the SDK init
     * time; the actual play waits for SdkInitCallback.onSuccess.
     */
    override fun startWatch(vg: ViewGroup, stream: StreamInfo, watchConfig: WatchConfig?) {
        super.startWatch(vg, stream, watchConfig)
        ServiceManagerProxy.getService(IVideoPlayService::class.java)
            .initVideoPlaySdk(SdkInitCallback(vg, stream, watchConfig))
    }

    fun startWatchLive(vg: ViewGroup, stream: StreamInfo, watchConfig: WatchConfig?) {

        val isValid = isValidCdnStream(stream)
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(
                tag,
                "startWatchLive vg:$vg, stream:$stream, config:$watchConfig, mPreLoad:$isPreLoad, isValid:$isValid"
            )
        }

        // The view is resolved and the player config updated before the validity check, so even an
        // invalid stream moves watchingView to the resolved view.
        val visibleView = resolveWatchingView(vg)
        watcherState.watchingView = visibleView

        VoiceSdkHelper.updateCdnPlayerConfig(liveService, watchConfig)

        attachView(visibleView)

        if (!isValid) {
            return
        }

        // An equal stream already being watched is not restarted. If it is PLAYING, the stored
        // size is replayed with elapsed 0 so a newly set listener learns it is playing. If it is
        // still LOADING, nothing is sent and the pending timeout keeps running.
        if (watcherState.watchingStream == stream) {
            MLog.error(tag, "same stream!!!")
            if (watcherState.state === State.PLAYING) {
                streamControl?.onVideoPlay(
                    stream.uid, watcherState.width, watcherState.height, 0, true
                )
                playListener?.onVideoPlay(stream)
            }
            return
        }

        watcherState.watchingStream = stream

        watcherState.state = State.LOADING

        //开始看，进行中计时
        cancelTimeout()
        // Any earlier timeout is removed first so at most one is pending. It fires after 8000 ms
        // unless onVideoPlay, a resumed status 1, an error, status 3 or 4, or stop removes it.
        YYTaskExecutor.postToMainThread(timeoutRunnable, timeoutMs)

        // isValidCdnStream has already checked this type; lineInfo must be a LineStreamInfo or the
        // cast below throws.
        val cdnInfo = stream as CdnStreamInfo

        VoiceSdkHelper.startCdnPlay(
            liveService,
            visibleView,
            channelId,
            cdnInfo.lineInfo as LineStreamInfo,
            needEnableVideoSDKInfoCallback = true,
            listener = object : AbsMediaPlayerEventHandler() {

                override fun onVideoPlay(
                    player: IAthLiveMediaPlayer?,
                    width: Int,
                    height: Int,
                    elapsed: Int
                ) {
                    super.onVideoPlay(player, width, height, elapsed)
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info(
                            tag,
                            "onVideoPlay player:$player, w:$width, h:$height, elapsed:$elapsed，${watcherState.watchingView?.isShown}, ${watcherState.watchingView?.width}, ${watcherState.watchingView?.height}"
                        )
                    }
                    player?.enableMediaExtraInfoCallBack(true)
                    // First frame: the state turns PLAYING with the reported size and both
                    // listeners hear it. firstIdleConsumed then lets later status 1 events
                    // through, the timeout is removed, and markLoaded stamps firstFrameTime for
                    // reportStat.
                    watcherState.state = State.PLAYING
                    watcherState.width = width
                    watcherState.height = height
                    streamControl?.onVideoPlay(stream.uid, width, height, elapsed, true)
                    playListener?.onVideoPlay(stream)
                    firstIdleConsumed = true
                    cancelTimeout()
                    markLoaded(watcherState)

                }

                override fun onVideoSizeChanged(player: IAthLiveMediaPlayer?, width: Int, height: Int) {
                    super.onVideoSizeChanged(player, width, height)
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info(tag, "onVideoSizeChanged player:$player, w:$width, h:$height")
                    }

                    // Size changes update watcherState too, so a same-stream replay in
                    // startWatchLive sends the latest size.
                    streamControl?.onVideoSizeChanged(stream.uid, width, height, 0)
                    watcherState.width = width
                    watcherState.height = height
                    sizeChangeListener?.onVideoSizeChangeListener(stream.uid, width, height, 0)
                }

                override fun onPlayerError(player: IAthLiveMediaPlayer?, what: Int, extra: Int) {
                    super.onPlayerError(player, what, extra)
                    MLog.error(
                        tag,
                        "onPlayerError what:$what, ext:$extra, player:$player"
                    )
                    // Marks the room's CDN play as failed, then closes out like a status 4. The
                    // stop handler gets status 4 with reason -1, posted to the main thread.
                    roomContact.roomData.setCdnHasPlayFail(true)
                    failCallback?.onWatchFailCallback(watcherState, WatchFail.PLAY_ERROR, "watch cdn error, what:$what, extra:$extra")
                    //收尾
                    cancelTimeout()
                    firstIdleConsumed = false
                    YYTaskExecutor.postToMainThread(Runnable { stopHandler.handlePlayStatus(4, -1) })
                }

                //播放状态
                override fun onPlayStatus(player: IAthLiveMediaPlayer?, status: Int, reason: Int) {
                    super.onPlayStatus(player, status, reason)
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info(
                            tag,
                            "onPlayStatus player:$player, status:$status, reason:$reason mHasConsumeFirstIdle:$firstIdleConsumed"
                        )
                    }

                    // Statuses 4 and above are reported with the status as the return code; status
                    // 3 is not reported.
                    if (status >= 4) {
                        HiidoStatis.reportAppMonitorReturnCode("live/playstatus", 0, status.toString())
                    }

                    when (status) {
                        1 -> {
                            if (!firstIdleConsumed) {
                                return
                            }
                            // A null config counts as not skipping, because null != true is true,
                            // so a missing watchConfig still resumes. Resuming also removes the
                            // timeout.
                            if (watchConfig?.skipResume() != true) {
                                cancelTimeout()
                                streamControl?.onVideoResume(stream.uid, true)
                            }
                        }
                        3, 4 -> {
                            // The stop handler is posted to the main thread rather than called
                            // here, while the state and the fail callback below are updated at
                            // once.
                            YYTaskExecutor.postToMainThread(Runnable { stopHandler.handlePlayStatus(status, reason) })
                            // The watch ends (3 stopped, 4 failed) and, as on a player error, the
                            // fail callbacks hear it.
                            watcherState.state = if (status == 3) State.END else State.FAIL
                            cancelTimeout()
                            failCallback?.onWatchFailCallback(watcherState, WatchFail.PLAY_ERROR, "cdn play status:$status, reason:$reason")
                        }
                    }
                }

                //音频
                override fun onAudioPlayData(
                    player: IAthLiveMediaPlayer?,
                    data: ByteArray?, cpt: Long,
                    pts: Long, duration: Long
                ) {
                    super.onAudioPlayData(player, data, cpt, pts, duration)
                    // Audio data is forwarded only while streamControl is enabled; with it
                    // disabled, these callbacks do nothing beyond the base handler.
                    streamControl?.onAudioPlayData(data, cpt, pts, stream.uid.toLong(), duration)
                }

                override fun onPlayVolumeIndication(
                    player: IAthLiveMediaPlayer?,
                    speakers: ArrayList<out ProxyAudioVolumeInfo>?,
                    totalVolume: Int
                ) {
                    super.onPlayVolumeIndication(player, speakers, totalVolume)
                    streamControl?.onPlayerVolumeInfo(player, speakers, totalVolume)
                }

                override fun onAudioPlaySpectrumData(
                    player: IAthLiveMediaPlayer?,
                    data: ByteArray?
                ) {
                    super.onAudioPlaySpectrumData(player, data)
                    streamControl?.onAudioPlaySpectrumData(data)
                }

                override fun onAudioRenderPcmData(
                    player: IAthLiveMediaPlayer?,
                    data: ByteArray?, dataSize: Int,
                    duration: Long, sampleRate: Int, channel: Int
                ) {
                    super.onAudioRenderPcmData(
                        player,
                        data,
                        dataSize,
                        duration,
                        sampleRate,
                        channel
                    )
                    streamControl?.onAudioRenderPcmData(data, dataSize, duration, sampleRate, channel)
                }

                override fun onRecvMediaExtraInfo(
                    player: IAthLiveMediaPlayer?,
                    uid: String?,
                    data: ByteBuffer?,
                    dataLen: Int
                ) {
                    super.onRecvMediaExtraInfo(player, uid, data, dataLen)
                    streamControl?.onRecvMediaExtraInfo(uid, data, dataLen)
                }    
            },
            from = watcherState.from.source,
            contact = roomContact.roomData
        )
    }

    /**
     * The timeout is removed so no TIMEOUT follows a stop. Clearing watchingStream lets a later
     * startWatchLive with the same stream start the player again rather than return as a
     * duplicate. isWatching and the timestamps are left for onDestroy.
     */
    override fun stop() {

        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(tag, "stopWatchLive v:${watcherState.watchingView}")
        }

        cancelTimeout()
        watcherState.state = State.END

        firstIdleConsumed = false

        watcherState.watchingStream = null

        watcherState.watchingView?.let {

            // The view's player is stopped with the current source before the reference is
            // dropped.
            VoiceSdkHelper.stopCdnPlay(liveService, it, watcherState.from)

            watcherState.watchingView = null
        }
    }

    /**
     * Preloading starts a real watch with a null config, and only for a valid CDN stream with a
     * container; otherwise it returns without doing anything.
     */
    override fun preLoad(stream: StreamInfo, group: ViewGroup?) {
        val isValid = isValidCdnStream(stream)
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(tag, "preLoad stream mPre:$group, isValid:$isValid")
        }
        //预加载
        if (!isValid || group == null) {
            return
        }

        this.isPreLoad = true
        this.streamInfo = stream
        startWatch(group, stream, null)
    }

    private fun isValidCdnStream(info: StreamInfo): Boolean {
        return info is CdnStreamInfo && info.isValid()
    }


    private fun attachView(view: View) {}

    /**
     * Keeps the player's existing view when there is one. For example, group G with no
     * watchingView gives G, and watchingView W inside G gives W. A W under another parent is moved
     * into G through onUi, and W is returned without waiting for the move.
     */
    private fun resolveWatchingView(group: ViewGroup): ViewGroup {        
        val wv = watcherState.watchingView ?: return group
        return if (group == wv) {
            group
        } else if (wv.parent == group) {
            wv
        } else {
            this.onUi(ReattachWatchingView(wv, group))            
            wv
        }
    }

    /**
     * After stop, the stat is reported at most once per session because isWatching guards it.
     * Resetting startTime to 0 lets the next startWatch stamp a fresh start.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelTimeout()

        if (!isWatching) {
            return
        }
        isWatching = false
        reportStat()
        startTime = 0
        firstFrameTime = 0
    }

    private fun reportStat() {
        // Time to first frame: for example, startTime 1000 and firstFrameTime 1450 give 450. If no
        // frame arrived, firstFrameTime is 0 and the result is 0.
        val wbuffTime = if (startTime > 0 && firstFrameTime > 0 && firstFrameTime > startTime) {
            firstFrameTime - startTime
        } else 0L
        // "0" when a first frame was seen since the last startWatch, "1" when it was not.
        val preload = if (isLoaded) "0" else "1"
        // Sources other than the four listed report nothing.
        when (watcherState.from) {
            From.NORMAL, From.CHANGE_CODE_RATE -> {
                // An entry of 24 is reported with the "/1" suffix, any other or missing entry
                // with "/0".
                val llt = if (rateInfo?.enterEntry == 24) {
                    "/1"
                } else "/0"
                StatReporter.reportCdnWatch(preload, llt, wbuffTime)
            }
            From.EXT_LIST_PREVIEW, From.EXT_PREVIEW -> {
                StatReporter.reportPreviewWatch(preload, wbuffTime)
            }
            else -> {
            }
        }
    }

    private fun cancelTimeout(
    ) {
        // Removes only a pending run; a timeout that has already fired is not undone.
        YYTaskExecutor.removeRunnableFromMainThread(timeoutRunnable)
    }

    /**
     * Only success is handled here, so watching starts only once the SDK is ready. The play is
     * handed to onUi with the arguments captured at startWatch.
     */
    inner class SdkInitCallback(val vg: ViewGroup, val stream: StreamInfo, val watchConfig: WatchConfig?): VideoSdkSoInitCallback {
        override fun onSuccess() {
            onUi { startWatchLive(vg, stream, watchConfig) }
        }
    }

    private class ReattachWatchingView(val wv: ViewGroup, val group: ViewGroup): () -> Unit {
        override fun invoke() {
            //detach,to attach
            (wv.parent as? ViewGroup)?.removeView(wv)
            group.addView(wv)
        }
    }
}
