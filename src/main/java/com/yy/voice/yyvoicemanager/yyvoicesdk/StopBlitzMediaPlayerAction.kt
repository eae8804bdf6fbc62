/*
 * Stops the CDN media player bound to a view group, skipping the call when the group, live service
 * or video service is null.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.view.ViewGroup
import com.yy.hiyo.voice.base.mediav1.bean.From
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import tv.athena.live.api.wath.WatchComponentApi

/**
 * 功能描述：停止播放器
 *
 */
internal class StopBlitzMediaPlayerAction(
    private val viewGroup: ViewGroup?,
    private val liveService: ILiveService?,
    private val from: From
) : () -> Unit {
    override fun invoke() {
        viewGroup?.let { group ->
            liveService?.apply {
                // Only From.SWIPE_LIST_PREVIEW stops with CANNEL; every other From value uses
                // NORMAL.
                videoLiveService?.stopBlitzMediaPlayer(group, if (from == From.SWIPE_LIST_PREVIEW) WatchComponentApi.CdnStopType.CANNEL else WatchComponentApi.CdnStopType.NORMAL)
            }
        }
    }
}
