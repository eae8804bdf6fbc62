/*
 * Stops preloading through the video service; unlike its sibling actions it takes a non-null live
 * service and calls it directly.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.mediav1.service.ILiveService

/**
 * 功能描述：停止预加载
 *
 */
internal class StopPreloadAction(private val liveService: ILiveService) : () -> Unit {
    override fun invoke() {
        liveService.videoLiveService.stopPreload()
    }
}
