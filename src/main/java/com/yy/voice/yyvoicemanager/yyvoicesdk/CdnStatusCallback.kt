/*
 * Reacts to CDN status changes for the audience watch through the binder's watcher. An END with
 * the flag check passing and no state yet moves the watcher to the old-version state. An END while
 * waiting for stream data logs a stream-select code "2" with the time since the binder started,
 * cancels the timeout and then either falls back to the old version or reports failure -4.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.os.SystemClock
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.yylite.commonbase.hiido.HiidoStatis
import tv.athena.live.api.wath.AudienceCDNStatus

private const val TAG = "AudientLiveWatcher"

class CdnStatusCallback(private val binder: AudienceListenerBinder) : Function1<AudienceCDNStatus, Unit> {

    override fun invoke(status: AudienceCDNStatus) {
        MLog.info(TAG, "onAudienceCDNStatus " + status + ", mCur:" + binder.watcher.state + ", videoOpen:" + binder.watcher.flagChecker?.check())
        if (binder.watcher.flagChecker?.check() == true
            && binder.watcher.state == AudienceLiveWatcher.STATE_NONE && status == AudienceCDNStatus.END
        ) {
            binder.watcher.state = AudienceLiveWatcher.STATE_WATCH_OLD_VERSION
        } else if (binder.watcher.state == AudienceLiveWatcher.STATE_BETWEEN_DATA_AVAILABLE && status == AudienceCDNStatus.END
        ) {
            HiidoStatis.reportAppMonitorReturnCode(
                "live/streamselect",
                SystemClock.elapsedRealtime() - binder.startTime,
                "2"
            )
            YYTaskExecutor.removeRunnableFromMainThread(binder.watcher.timeOutTask)
            // With no stream chosen, the watcher falls back to the old version; once a stream is
            // chosen, the END counts as a failed watch.
            if (binder.watcher.getCurrentStreamInfo() == null) {
                binder.watcher.notifyOldVersion()
            } else {
                binder.watcher.errorListener?.onWatchLiveFailed(
                    -4, "start watching but cdn invoke end error!!"
                )
            }
        }
    }
}
