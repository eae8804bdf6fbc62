/*
 * Picks and opens the video stream of the watched user in a media room, preferring the type held
 * in mStreamSelected and moving from the CDN stream to the source stream when the CDN stream goes
 * away. startWatchVideo selects from the room's stream holder; when nothing matches it stores a
 * retry in pendingStartTask, which onStreamArrive runs once a stream of the selected type arrives.
 * bizChangeToVideoMode turns watching on or off. On entering video mode it either notifies the
 * open at once or schedules a timeout that checks the holder again. The pending retry and the
 * timeout are shared state that stopping and leaving video mode clear.
 */
package com.yy.voice.mediav1impl.watcher.strategy

import android.view.ViewGroup
import android.widget.Toast
import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.FP
import com.yy.base.utils.ToastUtils
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback
import com.yy.hiyo.voice.base.mediav1.bean.CdnStreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.From
import com.yy.hiyo.voice.base.mediav1.bean.IMediaRoom
import com.yy.hiyo.voice.base.mediav1.bean.StreamHolder
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.StreamType
import com.yy.hiyo.voice.base.mediav1.bean.cdnType
import com.yy.hiyo.voice.base.mediav1.bean.thunderType
import com.yy.hiyo.voice.base.mediav1.protocal.WatchLiveStrategy
import com.yy.voice.mediav1impl.StreamSelector

class FallbackWatchLiveStrategy(room: IMediaRoom) : WatchLiveStrategy(room) {

    /**
     * How long timeoutTask waits after video mode starts without a matching stream: 8000 ms, that
     * is 8 s.
     */
    private val timeoutMs: Long = 8000L

    private var videoMode: Boolean = false

    /**
     * Retry of the last startWatchVideo call that found no stream, or null when none is waiting;
     * onStreamArrive runs and clears it.
     */
    private var pendingStartTask: Runnable? = null

    /**
     * Passes only the streams and mWatchUid to selectStream, so it uses neither a code rate nor
     * mStreamSelected. If nothing is found it does nothing and is not scheduled again.
     */
    private val timeoutTask = Runnable {
        if (!isWatchActive()) {
            MLog.error(TAG, "timeoutTask error!!!")
            return@Runnable
        }

        val streams = room.streamManager?.streamHolder?.streams ?: emptyList()
        val info = StreamSelector.selectStream(streams = streams, streamUid = mWatchUid)
        if (info != null) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "timeoutTask notify stream open uid:$mWatchUid")
            }
            notifyStreamOpen(mWatchUid.toString(), false)
        }
    }

    override fun onStreamArrive(holder: StreamHolder, added: List<StreamInfo>, type: StreamType) {
        super.onStreamArrive(holder, added, type)
        // Ignores arrivals while not watching, empty batches, and batches whose type differs from
        // mStreamSelected.
        if (!isWatchActive() || FP.empty(added) || type != mStreamSelected) {
            return
        }

        // A waiting start comes before a direct open, so the full code-rate selection runs again
        // over the whole holder.
        if (pendingStartTask != null) {
            cancelTimeout()
            // The retried start runs with the same arguments. The task is cleared before it runs,
            // so a start that again finds no stream queues its own retry.
            val task = pendingStartTask
            pendingStartTask = null
            task?.run()
        } else {
            openMatchingStream(type, added)
        }
    }

    /**
     * Watching needs a positive uid and video mode; stopWatchVideo sets the uid to 0, which makes
     * this false.
     */
    private fun isWatchActive(): Boolean {
        return mWatchUid > 0 && videoMode
    }

    private fun openMatchingStream(type: StreamType, added: List<StreamInfo>) {
        if (!isWatchActive()) {
            return
        }
        // Searches only the list passed in, so on arrival only the newly added streams are
        // checked.
        val info = StreamSelector.findStreamByType(type, mWatchUid, added)
        if (info != null) {
            cancelTimeout()
            notifyStreamOpen(info.uid, false)
        }
    }

    /**
     * Example: with CDN selected, when the CDN streams vanish the selection becomes thunderType
     * and the holder's remaining streams are searched for the source stream. A lost thunder stream
     * only searches thunder streams again.
     */
    fun onNoStream(holder: StreamHolder, type: StreamType) {
        val rightState = isWatchActive()
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "onNoStream rightState:$rightState, type:$type, mStreamSelected:$mStreamSelected")
        }
        if (!rightState || type != mStreamSelected) {
            return
        }
        // CDN stream gone: fall back to the source stream
        if (type == cdnType) {
            mStreamSelected = thunderType
        }
        openMatchingStream(mStreamSelected, holder.streams)
    }

    override fun bizChangeToVideoMode(videoMode: Boolean) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "bizChangeToVideoMode videoMode:$videoMode")
        }
        this.videoMode = videoMode
        updateStreamType()

        if (videoMode) {
            cancelTimeout()
            // Records which stream types exist for the watched uid; stream.uid is a String, so the
            // uid is compared as text.
            var cdn = false
            var thunder = false
            room.streamManager?.streamHolder?.streams?.let {
                for (stream in it) {
                    if (stream.uid == mWatchUid.toString()) {
                        if (stream.type == cdnType) {
                            cdn = true
                        } else if (stream.type == thunderType) {
                            thunder = true
                        }
                    }
                }
            }
            // Opens only if a stream of the selected type exists. For example, with CDN selected
            // and only a thunder stream present, it waits for the timeout instead.
            if (cdnType == mStreamSelected && cdn
                || thunderType == mStreamSelected && thunder
            ) {
                notifyStreamOpen(mWatchUid.toString(), false)
            } else {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "wait uid:$mWatchUid")
                }
                scheduleTimeout()
            }
        } else {
            // Leaving video mode drops the queued retry and the timeout, so neither can open a
            // stream later.
            pendingStartTask = null
            cancelTimeout()
        }
    }

    private fun scheduleTimeout() {
        // Cancelling first keeps at most one timeout queued, so a repeat call restarts the 8 s
        // wait.
        cancelTimeout()
        YYTaskExecutor.execute(timeoutTask, timeoutMs)
    }

    private fun cancelTimeout() {
        YYTaskExecutor.removeTask(timeoutTask)
    }

    override fun startWatchVideo(
        uid: Long,
        codeRate: String,
        container: ViewGroup,
        callback: OnNoMatchCodeRateCallback?,
        forceRefresh: Boolean
    ): StreamInfo? {
        super.startWatchVideo(uid, codeRate, container, callback, forceRefresh)
        val streams = room.streamManager?.streamHolder?.streams ?: emptyList()
        // Matches on code rate, uid and selected type; a null result queues a retry instead of
        // failing.
        val info = StreamSelector.selectStream(codeRate, streams, uid, mStreamSelected)
        if (info != null) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "startWatchVideo info:$info")
            }
            room.watcherManager?.watchLive(info, container, From.NORMAL)
            // In debuggable builds only, a toast and the callback report whether a CDN stream,
            // with its code rate, or the source stream is watched.
            if (RuntimeContext.sIsDebuggable) {
                val message =
                    if(info is CdnStreamInfo) "cdn观看:${info.codeRate}" else "源流观看"
                ToastUtils.showToast(
                    RuntimeContext.sApplicationContext, message, Toast.LENGTH_SHORT
                )
                callback?.codeRadeChangeInfo(
                    message
                )
            }
        } else {
            MLog.error(TAG, "startWatchVideo with no stream!!!!")
            // Captures the same arguments and replaces any earlier retry, so only the latest start
            // is retried.
            pendingStartTask = Runnable {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "pending start watch execute")
                }
                startWatchVideo(uid, codeRate, container, callback, forceRefresh)
            }
        }
        return info
    }

    override fun stopWatchVideo(uid: Long) {
        super.stopWatchVideo(uid)
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "stopWatchVideo uid:$uid")
        }
        cancelTimeout()
        pendingStartTask = null
        // With the uid reset, isWatchActive turns false, so late arrivals and timeouts are
        // ignored.
        mWatchUid = 0L
    }

    override fun stop() {
        super.stop()
        // Cancels only the timeout; pendingStartTask and mWatchUid stay as they are.
        cancelTimeout()
    }
}
