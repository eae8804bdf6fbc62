/*
 * A no-argument function that starts preloading the given line stream when run; it does nothing if
 * the service is null or has no video service.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import tv.athena.live.api.wath.bean.LineStreamInfo

internal class PreloadLineStreamAction(
    private val liveService: ILiveService?,
    private val lineStreamInfo: LineStreamInfo
) : () -> Unit{
    override fun invoke() {
        liveService?.videoLiveService?.startPreload(lineStreamInfo)
    }

}
