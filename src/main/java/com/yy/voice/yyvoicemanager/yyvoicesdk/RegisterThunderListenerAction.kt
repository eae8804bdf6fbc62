/*
 * A no-argument function that registers the given thunder event listener on the live service when
 * run, and does nothing when the service is null.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener

/**
 * yyVoiceSDK的功能实现类
 */
internal class RegisterThunderListenerAction(
    private val liveService: ILiveService?,
    private val athListener: AbscThunderEventListener
) :
    () -> Unit {
    override fun invoke() {
        liveService?.registerAbsThunderEventListener(athListener)
    }
}
