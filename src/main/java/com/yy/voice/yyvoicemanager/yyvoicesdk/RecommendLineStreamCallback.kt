/*
 * Handles the recommended stream list for the audience watch. Lists that arrive while paused or
 * that belong to another room are dropped. Otherwise the timeout is cancelled and the watcher's
 * stream list is replaced under its lock. Only in the waiting-for-data state does the watcher move
 * to watching: it logs stream selection as "1" and reports failure -6 for an empty list or a first
 * join uid that is not positive, and otherwise logs "0" and runs the pending start once.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.os.SystemClock
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.FP
import com.yy.yylite.commonbase.hiido.HiidoStatis
import tv.athena.live.api.wath.bean.LineStreamInfo

private const val TAG = "AudientLiveWatcher"

class RecommendLineStreamCallback(private val binder: AudienceListenerBinder) : Function1<MutableList<LineStreamInfo>, Unit> {

    override fun invoke(list: MutableList<LineStreamInfo>) {
        val curTime = SystemClock.elapsedRealtime()
        // Elapsed time since the binder was created; it is used only for the stream-select
        // logging.
        val during = curTime - binder.startTime
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "onRecommendLineStream list:" + list + ", mCurState:" + binder.watcher.state)
        }
        if (binder.watcher.isPaused) {
            return
        }

        // Only the first entry's room id is checked; an empty list skips the check and still
        // clears the stored streams.
        if (!FP.empty(list)) {
            if (list.firstOrNull()?.streamRoomId != binder.watcher.channelId) {
                //不应该是这种case
                MLog.error(TAG, "onRecommendLineStream sid not equal!!!")
                return
            }

        }
        YYTaskExecutor.removeRunnableFromMainThread(binder.watcher.timeOutTask)
        val listEmpty: Boolean
        var firstJoinUid = 0L
        // Both values are read inside the lock, so they match the list that PlayerEventHandler
        // iterates under the same lock.
        synchronized(binder.watcher.lock) {
            binder.watcher.streamInfos.clear()
            binder.watcher.streamInfos.addAll(list)
            listEmpty = binder.watcher.streamInfos.isNullOrEmpty()
            firstJoinUid = binder.watcher.streamInfos.firstOrNull()?.joinUids?.firstOrNull() ?: 0L
        }
        if (binder.watcher.state == AudienceLiveWatcher.STATE_BETWEEN_DATA_AVAILABLE) {
            binder.watcher.state = AudienceLiveWatcher.STATE_WATCHING
            // For example, a list whose first entry has joinUids [0] gives firstJoinUid 0 and
            // fails with -6, even if later entries carry valid uids.
            if (listEmpty || firstJoinUid <= 0) {
                HiidoStatis.reportAppMonitorReturnCode(
                    "live/streamselect",
                    during,
                    "1"
                )
                MLog.error(TAG, "no match line info!!!")
                binder.watcher.errorListener?.onWatchLiveFailed(-6, "recomment list empty")
            } else {
                HiidoStatis.reportAppMonitorReturnCode(
                    "live/streamselect",
                    during,
                    "0"
                )
                // The false flag distinguishes this stop from the player's status-1 stop, which
                // passes true.
                binder.watcher.streamController?.onRemoteVideoStopped(firstJoinUid.toString(), false)
                // pendingStart is taken and cleared inside the lock and run outside it, so one
                // pending start runs at most once even if callbacks repeat.
                synchronized(binder.watcher.lock) { binder.watcher.pendingStart.also { binder.watcher.pendingStart = null } }?.run()
            }
        }
    }
}
