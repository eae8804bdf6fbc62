package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.utils

import android.os.SystemClock
import com.yy.yylite.commonbase.hiido.HiidoStatis

/** First-frame tracker of a watch: reports once how long the first video took, and over which path. */
class StatsHelper {
    enum class VideoTrackerCaller { THUNDER, CDN }

    /**
     * Time counts from construction, so create one instance per watch as it begins.
     */
    private val startTime = SystemClock.elapsedRealtime()
    private var tracked = false

    fun beginTracker(caller: VideoTrackerCaller) {
        // Only the first call reports. Later calls from either path are ignored.
        if (tracked) return
        tracked = true
        HiidoStatis.reportActionSpeed("live/firstframe", SystemClock.elapsedRealtime() - startTime, caller.name)
    }
}
