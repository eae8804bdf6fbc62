/*
 * Prepares one remote uid for watching by calling the video and audio stream methods with false,
 * and returns true only when both per-uid calls return 0.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.base.logger.MLog
import com.yy.hiyo.voice.base.mediav1.service.ILiveService

internal class SetUpRemoteVideoSchemeAction(
    private val liveService: ILiveService?
) : (Long) -> Boolean {
    override fun invoke(remoteUid: Long): Boolean {
        // The all-streams call comes first, and its return value is not part of the success check.
        liveService?.videoLiveService?.stopAllRemoteVideoStreams(false)
        val stopRemoteVideoStream =
            liveService?.videoLiveService?.stopRemoteVideoStream(remoteUid.toString(), false)
        val stopRemoteAudioStream =
            liveService?.audioLiveService?.stopRemoteAudioStream(remoteUid.toString(), false)

        // A null live or sub-service leaves a result null, which never equals 0, so the method
        // returns false.
        val success = (stopRemoteVideoStream == 0) && (stopRemoteAudioStream == 0)
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("TAG", "setUpRemoteVideoScheme stopRemoteVideoStream;$stopRemoteVideoStream, stopRemoteAudioStream:$stopRemoteAudioStream")
        }
        return success
    }
}
