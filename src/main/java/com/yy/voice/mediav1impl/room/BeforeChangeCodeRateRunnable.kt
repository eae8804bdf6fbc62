/*
 * Runnable that forwards its run call to the callback's beforeChangeCodeRate.
 */
package com.yy.voice.mediav1impl.room

import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback

class BeforeChangeCodeRateRunnable(private val callback: OnNoMatchCodeRateCallback):Runnable {
    override fun run() {
        callback.beforeChangeCodeRate()
    }
}
