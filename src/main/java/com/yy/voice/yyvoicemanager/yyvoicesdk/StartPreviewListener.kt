/*
 * A one-shot thunder event listener: when preview starts it runs the camera callback and then
 * unregisters itself from the live service, so later preview events no longer reach it.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.channelvoice.ICameraPreviewCallback
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener

internal class StartPreviewListener(private val callback: ICameraPreviewCallback, private val liveService: ILiveService?)
    : AbscThunderEventListener() {

    override fun onStartPreview() {
        super.onStartPreview()
        callback.startPreview()
        liveService?.unRegisterAbsThunderEventListener(this)
    }
}
