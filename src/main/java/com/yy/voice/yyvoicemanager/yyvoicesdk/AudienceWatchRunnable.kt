/*
 * Packages one watch-state report as a task; with a null listener, running it does nothing.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.channelvoice.OnWatchStateListener

internal class AudienceWatchRunnable(private val listener: OnWatchStateListener?, private val isWatching: Boolean) :
    Runnable {
    override fun run() {
        listener?.onAudienceWatch(isWatching, 0)
    }
}
