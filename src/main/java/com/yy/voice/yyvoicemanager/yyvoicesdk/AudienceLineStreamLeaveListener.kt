/*
 * Receives the list of line streams that left and only logs it when info-level logging is on;
 * nothing else happens.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.base.logger.MLog
import tv.athena.live.api.wath.bean.LineStreamInfo

internal object AudienceLineStreamLeaveListener : (MutableList<LineStreamInfo>) -> Unit {
    override fun invoke(list: MutableList<LineStreamInfo>) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("AudientLiveWatcher", "onAudienceLineStreamLeave list:$list")
        }
    }
}
