package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.base.logger.MLog
import tv.athena.live.api.LogDelegate

/**
 * Sends the live platform's logs to MLog.
 */
class YyVoiceLogDelegate : LogDelegate {
    /**
     * Info goes to MLog.info and error to MLog.error, with tag and message unchanged.
     */
    override fun i(tag: String, msg: String) {
        MLog.info(tag, msg)
    }

    override fun e(tag: String, msg: String) {
        MLog.error(tag, msg)
    }
}
