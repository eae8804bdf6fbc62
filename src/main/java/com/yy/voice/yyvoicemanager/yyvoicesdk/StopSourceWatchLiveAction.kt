/*
 * Stops watching one remote source by logging and then stopping that uid's video and audio
 * streams. When unsubscribe is set, it also removes the channel subscription for that uid.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.base.logger.MLog
import com.yy.hiyo.voice.base.mediav1.service.ILiveService

internal class StopSourceWatchLiveAction(
    private val uid: Long,
    private val channel: String,
    private val unsubscribe: Boolean,
    private val liveService: ILiveService?
) : () -> Unit {
    override fun invoke() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("TAG", "stopSourceWatchLive uid:$uid channel:$channel unsubscribe:$unsubscribe")
        }
        liveService?.videoLiveService?.stopRemoteVideoStream(uid.toString(), true)
        liveService?.audioLiveService?.stopRemoteAudioStream(uid.toString(), true)
        // This removal undoes the addSubscribe that WatchRemoteVideoAction makes when it watches
        // with subscribe set.
        if (unsubscribe) {
            liveService?.audioLiveService?.removeSubscribe(channel, uid.toString())
        }
    }
}
