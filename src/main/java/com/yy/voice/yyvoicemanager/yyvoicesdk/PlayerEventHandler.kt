/*
 * Receives the media player's events for one audience watch and relays them to the watcher and its
 * stream controller. Mix-layout, extra-info, size, volume and audio-data events are forwarded;
 * where the controller needs a uid, the room owner's uid is used. onVideoPlay marks the first
 * frame and cancels the CDN load timeout. onPlayerError, when it arrives while watching with a
 * view, switches to a stream not yet tried or reports failure -4. onPlayStatus uses
 * watchFailedRetry and isChangingRate to decide whether status 1 reports a stop, and it runs
 * statuses 3 and 4 through the stopper on the main thread.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback
import com.yy.voice.yyvoicemanager.StatReporter
import com.yy.yylite.commonbase.hiido.HiidoStatis
import java.nio.ByteBuffer
import tv.athena.live.api.wath.bean.LineStreamInfo
import tv.athena.live.player.AbsMediaPlayerEventHandler
import tv.athena.live.player.IAthLiveMediaPlayer
import tv.athena.live.player.bean.ATHLiveMixVideoInfo
import tv.athena.live.player.bean.ATHMixLayoutVideoInfo
import tv.athena.live.player.bean.ProxyAudioVolumeInfo

private const val TAG = "AudientLiveWatcher"

/**
 * callback is passed on to watchStreamOf only when a failed stream is switched to another one.
 */
class PlayerEventHandler(
    private val watcher: AudienceLiveWatcher,
    private val callback: OnNoMatchCodeRateCallback?
) :
    AbsMediaPlayerEventHandler() {

    override fun onATHRecMixVideoInfo(
        player: IAthLiveMediaPlayer?,
        width: Int,
        height: Int,
        scaleType: Int,
        infos: ArrayList<ATHMixLayoutVideoInfo>
    ) {
        super.onATHRecMixVideoInfo(player, width, height, scaleType, infos)
        watcher.onMixLayoutInfo(player, width, height, scaleType, infos)
    }

    override fun onATHRecMixFrameContentType(
        player: IAthLiveMediaPlayer?,
        width: Int,
        height: Int,
        scaleType: Int,
        infos: ArrayList<ATHLiveMixVideoInfo>
    ) {
        super.onATHRecMixFrameContentType(player, width, height, scaleType, infos)
        watcher.onMixVideoInfo(player, width, height, scaleType, infos)
    }

    override fun onRecvMediaExtraInfo(
        player: IAthLiveMediaPlayer?,
        uid: String?,
        data: ByteBuffer?,
        dataLen: Int
    ) {
        super.onRecvMediaExtraInfo(player, uid, data, dataLen)
        // The controller receives the extra info before the watcher's own hook.
        watcher.streamController?.onRecvMediaExtraInfo(uid, data, dataLen)
        watcher.onMediaData(player, uid, data, dataLen)
    }

    override fun onVideoSizeChanged(player: IAthLiveMediaPlayer?, width: Int, height: Int) {
        super.onVideoSizeChanged(player, width, height)
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "onVideoSizeChanged player:" + player + ", w:" + width + ", h:" + height)
        }
        // The player reports no rotation, so 0 is passed, keyed by the room owner's uid.
        watcher.streamController?.onVideoSizeChanged(watcher.roomOwnerUid.toString(), width, height, 0)
        watcher.onVideoSizeChanged(player, width, height)
    }

    override fun onVideoPlay(player: IAthLiveMediaPlayer?, width: Int, height: Int, elapsed: Int) {
        super.onVideoPlay(player, width, height, elapsed)
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "onVideoPlay player:" + player + ", w:" + width + ", h:" + height + ", el:" + elapsed)
        }
        watcher.streamController?.onRemoteVideoPlay(
            watcher.roomOwnerUid.toString(),
            width,
            height,
            elapsed,
            true
        )
        // State 1 with param1 1 is the first frame for the watcher's hook.
        watcher.onVideoStateChanged(player, 1, 1, elapsed)
        // From now on a status 1 reports a stop instead of being swallowed once.
        watcher.watchFailedRetry = true
        watcher.streamController?.setVideoPlaying(true)
        StatReporter.reportAudienceWatchResult("0")
        // The first frame ends the CDN load wait, so the timeout does not fire after playback
        // started.
        watcher.cancelLoadCdnTimeout()
    }

    override fun onPlayerError(player: IAthLiveMediaPlayer?, what: Int, extra: Int) {
        super.onPlayerError(player, what, extra)
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(
                TAG, "on play error state:" + watcher.state + ", v:" + watcher.watchView
                        + ", mIsChangingRate:" + watcher.isChangingRate + ", "
                        + "mEnableAutoChangeCdnWhenFail: " + watcher.isAutoChangeCdnEnabled
            )
        }
        // Errors that arrive outside the watching state, or when there is no view, are ignored
        // without reporting.
        if (watcher.state == AudienceLiveWatcher.STATE_WATCHING && watcher.watchView != null) {
            watcher.cancelLoadCdnTimeout()
            if (watcher.isAutoChangeCdnEnabled) {
                // The last stream that is neither the current one nor already tried is taken
                var willTakeCdnInfo: LineStreamInfo? = null
                // The failing stream's definition is recorded as tried; a missing current stream
                // records an empty string.
                watcher.watchedChannels.add(watcher.getCurrentStreamInfo()?.streamDefinition ?: "")
                // Held while iterating because RecommendLineStreamCallback replaces streamInfos
                // under the same lock.
                synchronized(watcher.lock) {

                    val iterator = watcher.streamInfos.iterator()
                    while (iterator.hasNext()) {
                        val curInfo = iterator.next()
                        if (watcher.isThunderProtocolOf(curInfo)) {
                            //一起流不切这里
                            continue
                        }
                        // The loop never breaks, so the last match wins: with streams [A current,
                        // B, C] and only A tried, B and then C match, and C is taken.
                        if (watcher.getCurrentStreamInfo()?.streamDefinition != curInfo.streamDefinition
                            && !watcher.watchedChannels.contains(curInfo.streamDefinition)
                        ) {
                            willTakeCdnInfo = curInfo
                        } else {
                            continue
                        }
                    }
                }
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(
                        TAG,
                        "exception watch!!!,test change, " + "willTakeCdnInfo:$willTakeCdnInfo,"
                    )
                }
                // isChangingRate marks that a switch is in progress; it is cleared when the next status 1
                // arrives or when no candidate is left.
                if (willTakeCdnInfo != null) {
                    watcher.isChangingRate = true
                    watcher.watchStreamOf(
                        willTakeCdnInfo, watcher.watchView!!, callback
                    )
                } else {
                    // When a switch was already in progress, running out of candidates only clears
                    // the flag; failure -4 is reported on the next error that also has no
                    // candidate.
                    if (!watcher.isChangingRate) {
                        watcher.errorListener?.onWatchLiveFailed(
                            -4, "all fail flow!!"
                        )
                    }
                    watcher.isChangingRate = false
                }
            } else {
                // With auto-switching disabled, every player error while watching is reported at
                // once as -4.
                watcher.errorListener?.onWatchLiveFailed(
                    -4, "all fail flow2!!"
                )
            }
        }
    }

    override fun onPlayStatus(player: IAthLiveMediaPlayer?, status: Int, reason: Int) {
        super.onPlayStatus(player, status, reason)
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(
                TAG, "player:" + player + ", status:" + status + ", reason:" + reason + ", mIsChangingRate:" +
                        watcher.isChangingRate
            )
        }

        // Statuses 4 and above are logged with zero elapsed time and the status as the code.
        if (status >= 4) {
            HiidoStatis.reportAppMonitorReturnCode(
                "live/playstatus",
                0L,
                "" + status
            )
        }

        when (status) {
            1 -> {
                // While the flag is false, the first status 1 only sets it and returns, without
                // reporting a stop or clearing isChangingRate.
                if (!watcher.watchFailedRetry) {
                    watcher.watchFailedRetry = true
                    return
                }
                // A status 1 during a stream switch is not reported as a stop; the switch flag is
                // cleared either way.
                if (!watcher.isChangingRate) {
                    watcher.streamController?.onRemoteVideoStopped(
                        watcher.roomOwnerUid.toString(),
                        true
                    )
                }
                watcher.isChangingRate = false
            }

            3, 4 -> {
                // Stopper and stream stop listener are called on the main thread because this callback may
                // arrive on a player thread.
                YYTaskExecutor.postToMainThread {
                    watcher.stopper.handlePlayStatus(status, reason)
                    if (status == 3) {
                        watcher.streamStopListener?.onChannelStreamStatus(watcher.channelId)
                    }
                }
            }
        }
    }

    override fun onAudioPlayData(player: IAthLiveMediaPlayer?, data: ByteArray?, cpt: Long, pts: Long, duration: Long) {
        // Audio is attributed to the first join uid of the current stream, or to 0 when there is
        // no stream or no join uid.
        val joinUid = watcher.getCurrentStreamInfo()?.joinUids?.firstOrNull() ?: 0L
        watcher.streamController?.onAudioPlayData(data, cpt, pts, joinUid, duration)
    }

    override fun onPlayVolumeIndication(player: IAthLiveMediaPlayer?, speakers: ArrayList<out ProxyAudioVolumeInfo>?, totalVolume: Int) {
        super.onPlayVolumeIndication(player, speakers, totalVolume)
        watcher.streamController?.onPlayerVolumeInfo(player, speakers, totalVolume)
    }

    override fun onAudioPlaySpectrumData(player: IAthLiveMediaPlayer?, data: ByteArray?) {
        super.onAudioPlaySpectrumData(player, data)
        watcher.streamController?.onAudioPlaySpectrumData(data)
    }

    override fun onAudioRenderPcmData(
        player: IAthLiveMediaPlayer?,
        data: ByteArray?,
        dataSize: Int,
        duration: Long,
        sampleRate: Int,
        channel: Int
    ) {
        super.onAudioRenderPcmData(player, data, dataSize, duration, sampleRate, channel)
        watcher.streamController?.onAudioRenderPcmData(data, dataSize, duration, sampleRate, channel)
    }
}
