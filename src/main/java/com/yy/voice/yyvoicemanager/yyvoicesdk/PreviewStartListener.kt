/*
 * Reports the first preview start to every engine preview callback, under the engine's preview
 * lock, then detaches.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener

class PreviewStartListener internal constructor(
    private val service: ILiveService,
    private val owner: SetupPreviewAction
) : AbscThunderEventListener() {
    override fun onStartPreview() {
        super.onStartPreview()
        synchronized(owner.engine.previewLock) {
            owner.engine.previewCallbacks.forEach {
                it.startPreview()
            }
        }
        // Removing itself makes each instance fire once; another setup registers a fresh one.
        service.unRegisterAbsThunderEventListener(this)
    }
}
