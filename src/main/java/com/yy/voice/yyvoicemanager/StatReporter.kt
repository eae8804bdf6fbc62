/*
 * Each report builds one StatisContent with act "hagoperf", a perftype naming the event and the
 * event's own fields, then hands it to HiidoStatis.
 */
package com.yy.voice.yyvoicemanager

import com.yy.hiidostatis.api.StatisContent
import com.yy.yylite.commonbase.hiido.HiidoStatis

/** Statistics of the voice and live module, sent as "hagoperf" events. */
object StatReporter {

    private fun send(perfType: String, vararg fields: Pair<String, Any?>) {
        val content = StatisContent()
        content.put("act", "hagoperf")
        content.put("perftype", perfType)
        // A null value is written as an empty string, so the field is still sent;
        // reportCodeRate(null, "a", "b") sends an empty sfield.
        for ((key, value) in fields) {
            content.put(key, value?.toString() ?: "")
        }
        HiidoStatis.reportContent(content)
    }

    /** A voice channel join was started. */
    fun report() = send("voice_join")

    fun reportCodeRate(codeRate: String?, used: String?, highest: String?) =
        send("watchquality", "sfield" to codeRate, "sfieldtwo" to used, "sfieldthree" to highest)

    /**
     * Numbers go through toString, so a duration of 1500 ms is sent as ifield "1500".
     */
    fun reportWatchResult(mark: String, type: String, durationMs: Long) =
        send("thunder_watch", "sfield" to mark, "sfieldtwo" to type, "ifield" to durationMs)

    fun reportCdnWatch(preload: String, llt: String, wbuffMs: Long) =
        send("cdn_watch", "sfield" to preload, "sfieldtwo" to llt, "ifield" to wbuffMs)

    fun reportPreviewWatch(preload: String, wbuffMs: Long) =
        send("preview_watch", "sfield" to preload, "ifield" to wbuffMs)

    fun reportLoadCdnTimeout(mark: String) = send("cdn_load_timeout", "sfield" to mark)

    fun reportOnceWatchIndex(index: Int) = send("once_watch", "ifield" to index)

    fun reportCdnFirstFrameTime(timeMs: Long) = send("cdn_first_frame", "ifield" to timeMs)

    /**
     * Broadcast and audience results use the same single sfield layout but different perftypes.
     */
    fun reportBroadcastWatchResult(mark: String) = send("broadcast_watch", "sfield" to mark)

    fun reportAudienceWatchResult(mark: String) = send("audience_watch", "sfield" to mark)
}
