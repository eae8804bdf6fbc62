package com.yy.voice.mediav1impl.room

import com.thunder.livesdk.log.IThunderLogCallback
import com.yy.base.logger.MLog

/**
 * Forwards the RTC engine's logs to MLog; level 4 (error) and above are logged as errors.
 */
class ThunderLogCallback : IThunderLogCallback {
    override fun onThunderLogWithLevel(level: Int, tag: String?, msg: String?) {
        // A null tag logs as "Thunder_null", and a null message logs as empty.
        if (level >= 4) MLog.error("Thunder_$tag", msg ?: "") else MLog.info("Thunder_$tag", msg ?: "")
    }
}
