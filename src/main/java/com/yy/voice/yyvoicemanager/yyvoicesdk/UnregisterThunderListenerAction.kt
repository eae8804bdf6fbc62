/*
 * Removes the given Thunder event listener from the live service; nothing happens when the live
 * service is null.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener

internal class UnregisterThunderListenerAction(
    private val liveService: ILiveService?,
    private val listener: AbscThunderEventListener
) : () -> Unit {
    override fun invoke() {
        liveService?.unRegisterAbsThunderEventListener(listener)
    }
}
