/*
 * Stops the multi-remote preview for the session id and remote uid given at construction; a null
 * live or video service makes it a no-op.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.mediav1.service.ILiveService

internal class StopMultiRemotePreviewAction(
    private val liveService: ILiveService?,
    private val sid: String,
    private val remoteUid: String
) : () -> Unit {
    override fun invoke() {
        liveService?.apply {
            videoLiveService?.stopMultiRemotePreview(sid, remoteUid)
        }
    }
}
