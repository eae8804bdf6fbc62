/*
 * Anchor-side live control. Each listener method delegates to VoiceSdkHelper and passes the live
 * service given at construction, which may be null. Stop and quality changes also log at info
 * level when that level is enabled.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.impls

import android.view.View
import com.yy.appbase.account.AccountUtil
import com.yy.base.logger.MLog
import com.yy.hiyo.voice.base.channelvoice.ICameraPreviewCallback
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.yyvoicemanager.yyvoicesdk.VoiceSdkHelper
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.interfaces.AnchorLiveListener

class AnchorLiveWatcher(private var liveService: ILiveService?) : AnchorLiveListener {
    override fun startLive(
        previewView: View,
        cid: String,
        bitRate: Int,
        callback: ICameraPreviewCallback
    ) {
        // The preview view, channel id, bit rate and callback go through unchanged. The uid is the
        // current account's uid, read at the time of the call.
        VoiceSdkHelper.startInnerLive(
            liveService,
            AccountUtil.getUid(),
            previewView,
            cid,
            bitRate,
            callback
        )

    }

    override fun stopLive() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("ZTAnchorLive", "stopLive")
        }
        // Stopping stops the whole live through the helper rather than only the stream.
        VoiceSdkHelper.stopLive(liveService)
    }

    override fun updateVideoQuality(level: Int) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("ZTAnchorLive", "updateVideoLevel level:$level")
        }
        // The level is passed on as it is, with no range check here.
        VoiceSdkHelper.setVideoEncoderLevel(liveService, level)
    }

    companion object
}
