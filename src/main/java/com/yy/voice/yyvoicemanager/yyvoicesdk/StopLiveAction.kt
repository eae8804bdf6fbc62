/*
 * Ends the local broadcast by logging, stopping the local video stream and the video preview, and,
 * when buffering is enabled, switching off the publish-buffer parameter.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.base.logger.MLog
import com.yy.base.utils.json.JsonParser
import com.yy.hiyo.voice.base.mediav1.service.ILiveService

/**
 * 功能描述：停止直播
 *
 */
internal class StopLiveAction(private val liveService: ILiveService?) : () -> Unit {
    override fun invoke() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("ZTAnchorLive", "stopLive")
        }
        liveService?.videoLiveService?.stopLocalVideoStream(true)
        liveService?.videoLiveService?.stopVideoPreview()
        if (VoiceSdkHelper.isBufferEnabled()) {
            // The JSON sent holds a single key set to false, e.g.
            // {"enableVideoPublishBufferProcess":false}.
            liveService?.setParameters(JsonParser.obtainJSONObject().put("enableVideoPublishBufferProcess", false).toString())
        }
    }

}
