/*
 * Keeps the latest RemoteVideoStats per uid under a lock. Each entry becomes one logged statistics
 * report, sent either when its uid is removed or for all uids at release. Reports run outside the
 * lock.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.utils

import android.os.SystemClock
import com.thunder.livesdk.ThunderEventHandler.RemoteVideoStats
import com.yy.hiidostatis.api.StatisContent
import com.yy.yylite.commonbase.hiido.HiidoStatis

/** Freeze statistics of the remote videos of a multi-video room: the latest stats of each user are reported
 *  when the user leaves or the room ends. */
class StatsReporter {
    /**
     * Stays 0 unless markStart is called, in which case the duration field is the time since boot.
     */
    private var startTime = 0L
    private val stats = HashMap<String, RemoteVideoStats>()

    fun markStart(time: Long) {
        startTime = time
    }

    fun onRemoteVideoStats(uid: String?, videoStats: RemoteVideoStats?) {
        if (uid != null && videoStats != null) synchronized(stats) { stats[uid] = videoStats }
    }

    fun removeUser(uid: String) {
        // A uid with no stats reports nothing, and once removed it is not reported again at
        // release.
        synchronized(stats) { stats.remove(uid) }?.let { report(uid, it) }
    }

    fun release() {
        // Copies and clears in one locked step, so stats arriving afterwards start a fresh set
        // instead of being reported twice.
        val all = synchronized(stats) { HashMap(stats).also { stats.clear() } }
        all.forEach { (uid, s) -> report(uid, s) }
    }

    private fun report(uid: String, s: RemoteVideoStats) {
        val content = StatisContent()
        content.put("act", "hagoperf")
        content.put("perftype", "multivideo_frozen")
        content.put("sfield", uid)
        content.put("sfieldtwo", s.totalFrozenTime.toString())
        content.put("sfieldthree", s.frozenRate.toString())
        content.put("sfieldfour", (SystemClock.elapsedRealtime() - startTime).toString())
        HiidoStatis.reportContent(content)
    }
}
