/*
 * Decides when the room is told to open the watched uid's stream, and prefers a CDN stream over
 * the source (thunder) stream. A CDN stream for the uid triggers the notification at once. A
 * thunder stream forces a line-info refresh and arms a 5000 ms timeout, after which TimeoutTask
 * notifies if StreamSelector finds a stream. updateWatchUid closes the previous uid and applies
 * the same rules to streams already held. startWatchVideo picks a stream by code rate and hands it
 * to the watcher manager. All paths share the single timeoutTask, whose pending and pendingUid are
 * set by scheduleTimeout and cleared by cancelTimeout.
 */
package com.yy.voice.mediav1impl.watcher.strategy

import android.view.ViewGroup
import android.widget.Toast
import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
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

/**
 * Description: 语音房间看直播流程
 *
 * streamArrive: 优先cdn——》源流等待5000ms——》超时后按已有流通知开始观看
 */
class ThunderWatchStrategy(room: IMediaRoom) : WatchLiveStrategy(room) {

    /**
     * 1. 出现对应cdn流 -> 立即通知
     * 2. 出现对应源流 -> forceRefresh并等待超时
     */
    override fun onStreamArrive(holder: StreamHolder, added: List<StreamInfo>, type: StreamType) {
        super.onStreamArrive(holder, added, type)
        // StreamInfo uids are strings, so the watched uid is compared in string form.
        val uid = mWatchUid.toString()
        if (type === cdnType) {
            added.firstOrNull { it.uid == uid }?.also {
                if (MLog.isLogLevelBlowInfo())
                    MLog.info(TAG, "onStreamArrive find target uid:$mWatchUid's cdn stream, notify now")
                // Cancelling first stops the timeout from notifying the same uid a second time
                // after the CDN notification.
                cancelTimeout()
                notifyStreamOpen(uid, false)
            }

        } else if (type === thunderType) {
            added.firstOrNull { it.uid == uid }?.also {
                if (MLog.isLogLevelBlowInfo())
                    MLog.info(TAG, "onStreamArrive find target uid:$mWatchUid's thunder stream, waiting cdn start")
                // Each further thunder arrival for the uid restarts the 5000 ms wait, because
                // scheduleTimeout cancels before it schedules.
                room.streamManager?.forceRefreshLineInfo()
                scheduleTimeout(mWatchUid)
            }
        }
    }

    /**
     * 需要进行保护，防止相同uid下调
     */
    override fun updateWatchUid(uid: Long) {
        // When the uid changes from a nonzero value, the old uid is notified with the true flag.
        // Setting the same uid, or the first uid (0 before), skips this.
        if (mWatchUid != 0L && mWatchUid != uid) {
            notifyStreamOpen(mWatchUid.toString(), true)
        }
        super.updateWatchUid(uid)
        val work = {
            cancelTimeout()
            val streams = room.streamManager?.streamHolder?.streams
            var hasCdn = false
            var hasThunder = false
            streams?.forEach { s ->
                if (s.uid == uid.toString()) {
                    // Types are compared by identity (===), so a stream counts only if it carries
                    // the shared cdnType or thunderType instance.
                    if (s.type === cdnType) {
                        hasCdn = true
                    } else if (s.type === thunderType) {
                        hasThunder = true
                    }
                }
            }
            if (hasCdn) {
                notifyStreamOpen(uid.toString(), false)
            } else if (hasThunder) {
                scheduleTimeout(uid)
            } else if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "wait uid:$uid")
            }
        }
        // If a wait is already pending for this same uid, work is skipped so the running 5000 ms
        // wait is neither restarted nor dropped. A wait for a different uid is cancelled inside
        // work.
        if (timeoutTask.pending) {
            if (timeoutTask.pendingUid == uid) {
                if (MLog.isLogLevelBlowInfo())
                    MLog.info(TAG, "uid:$uid is checking wait time out")
            } else
                work()
        } else
            work()
    }

    private val timeoutMillis = 5000L

    private val timeoutTask = TimeoutTask()

    /**
     * One instance is reused for every wait, and pendingUid and pending describe the single queued
     * run.
     */
    inner class TimeoutTask : Runnable {
        var pendingUid: Long = 0
        var pending = false

        override fun run() {
            // The state is rechecked because the task can run after the watch uid was cleared to
            // 0. When no stream matches, only an error is logged, and pending stays true with the
            // same uid.
            if (hasWatchUid() && pendingUid > 0 && pending) {
                val info =
                    StreamSelector.selectStream(
                        "",
                        room.streamManager?.streamHolder?.streams ?: emptyList(),
                        pendingUid
                    )
                if (info != null) {
                    notifyStreamOpen(pendingUid.toString(), false)
                    pending = false
                    pendingUid = 0
                } else {
                    MLog.error(TAG, "not match stream!!! uid:$pendingUid")
                }
            } else if (MLog.isLogLevelBlowInfo()) {
                MLog.info(
                    TAG,
                    "timeoutTask isRightState error!!! checkingUid:${pendingUid}, pending:${pending}"
                )
            }
        }
    }


    /**
     * Cancelling first keeps at most one delayed run of the shared task queued.
     */
    private fun scheduleTimeout(uid: Long) {
        cancelTimeout()
        timeoutTask.pendingUid = uid
        timeoutTask.pending = true
        YYTaskExecutor.execute(timeoutTask, timeoutMillis)
    }

    private fun cancelTimeout() {
        timeoutTask.pendingUid = 0
        timeoutTask.pending = false
        YYTaskExecutor.removeTask(timeoutTask)
    }

    /**
     * A watch uid of 0 means no uid is being watched.
     */
    private fun hasWatchUid() = mWatchUid > 0


    override fun startWatchVideo(
        uid: Long,
        codeRate: String,
        container: ViewGroup,
        callback: OnNoMatchCodeRateCallback?,
        waitForTimeout: Boolean
    ): StreamInfo? {
        super.startWatchVideo(uid, codeRate, container, callback, waitForTimeout)
        val streams = room.streamManager?.streamHolder?.streams
        // The selection uses the code rate, the held streams and mStreamSelected. A null result
        // only logs an error and is returned without watching.
        val res = StreamSelector.selectStream(codeRate, streams ?: emptyList(), uid, mStreamSelected)
        if (res != null) {
            if (MLog.isLogLevelBlowInfo())
                MLog.info(TAG, "startWatchVideo info:${res}")
            room.watcherManager?.watchLive(res, container, From.NORMAL)
            // In debuggable builds only, the toast and the callback get the same text: the CDN
            // code rate, or a source-stream label.
            if (RuntimeContext.sIsDebuggable) {
                val toast = if (res is CdnStreamInfo) {
                    "cdn观看:${res.codeRate}"
                } else {
                    "源流观看"
                }
                ToastUtils.showToast(
                    RuntimeContext.sApplicationContext,
                    toast,
                    Toast.LENGTH_SHORT
                )
                callback?.codeRadeChangeInfo(toast)
            }
        } else {
            MLog.error(TAG, "startWatchVideo with no stream!!!!")
        }
        return res
    }

    override fun stop() {
        super.stop()
        // Cancelling here keeps a pending timeout from opening a stream after the strategy has
        // stopped.
        cancelTimeout()
    }
}
