/*
 * Logs, then stops the remote video stream of one uid, leaving that uid's audio untouched.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.base.logger.MLog
import com.yy.hiyo.voice.base.mediav1.service.ILiveService

internal class StopSourceVideoWatchAction(
    private val uid: Long?,
    private val liveService: ILiveService?
) : () -> Unit {
    override fun invoke() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("TAG", "stopSourceVideoWatchLive uid:$uid")
        }
        // Passes true, whereas SetUpRemoteVideoSchemeAction passes false to the same call.
        liveService?.videoLiveService?.stopRemoteVideoStream(uid.toString(), true)
    }
}
