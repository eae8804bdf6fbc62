package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.interfaces

import android.view.View
import com.yy.hiyo.voice.base.channelvoice.ICameraPreviewCallback

/** Publishing the signed-in user's own camera inside a multi-video room. */
interface AnchorLiveListener {
    /**
     * [previewView] shows the own camera, and [callback] hears when its preview starts.
     */
    fun startLive(previewView: View, cid: String, bitRate: Int, callback: ICameraPreviewCallback)
    fun stopLive()
    fun updateVideoQuality(level: Int)
}
