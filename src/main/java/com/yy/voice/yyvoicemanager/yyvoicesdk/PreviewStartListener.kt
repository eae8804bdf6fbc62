package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.channelvoice.ICameraPreviewCallback
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener

class PreviewStartListener internal constructor(
    private val service: ILiveService,
    private val owner: SetupPreviewAction
) : AbscThunderEventListener() {
    /**
     * Fires once: it notifies callbacks under previewLock, then unregisters itself from the
     * service.
     */
    override fun onStartPreview() {
        super.onStartPreview()
        synchronized(owner.engine.previewLock) {
            // Every stored callback is cast, so a non-ICameraPreviewCallback entry throws here.
            owner.engine.previewCallbacks.forEach {
                (it as ICameraPreviewCallback).startPreview()
            }
        }
        service.unRegisterAbsThunderEventListener(this)
    }
}
