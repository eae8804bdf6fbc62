/*
 * Receives a list of line-stream infos and only logs it when info-level logging is on; the list is
 * never changed.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.base.logger.MLog
import tv.athena.live.api.wath.bean.LineStreamInfo

internal object AudienceLineStreamArriveListener : (MutableList<LineStreamInfo>) -> Unit {
    override fun invoke(list: MutableList<LineStreamInfo>) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("AudientLiveWatcher", "onAudienceLineStreamInfoArrive list:$list")
        }
    }
}
