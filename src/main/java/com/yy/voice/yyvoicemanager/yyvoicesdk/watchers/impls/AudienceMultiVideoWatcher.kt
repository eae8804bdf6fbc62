/*
 * An audience watcher for multi-video rooms that extends AudienceLiveWatcher. Each overridden
 * player callback first runs the base handling and then passes the same arguments to the
 * MixFrameListener given at construction. The other methods query the CDN state and the mic list
 * through VoiceSdkHelper, stop the CDN player for a retry, bind line listening, and start
 * watching. They all use the watcher's inherited live service, watch view and channel fields, so
 * each result depends on what those fields hold at that moment.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.impls

import android.view.ViewGroup
import com.yy.base.logger.MLog
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.yyvoicemanager.yyvoicesdk.AudienceLiveWatcher
import com.yy.voice.yyvoicemanager.yyvoicesdk.AudioStreamControl
import com.yy.voice.yyvoicemanager.yyvoicesdk.VoiceSdkHelper
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.interfaces.MixFrameListener
import tv.athena.live.player.IAthLiveMediaPlayer
import tv.athena.live.player.bean.ATHLiveMixVideoInfo
import tv.athena.live.player.bean.ATHMixLayoutVideoInfo
import java.nio.ByteBuffer

class AudienceMultiVideoWatcher(private val mOnMultiAudienceListener: MixFrameListener, streamControl: AudioStreamControl?) : AudienceLiveWatcher(streamControl) {

    /**
     * The base call comes before the listener call here and in each callback below. The listener
     * receives the same infos list object.
     */
    override fun onMixVideoInfo(player: IAthLiveMediaPlayer?, width: Int, height: Int, scaleType: Int, infos: ArrayList<ATHLiveMixVideoInfo>) {
        super.onMixVideoInfo(player, width, height, scaleType, infos)
        mOnMultiAudienceListener.onMixFrameContentType(player, width, height, scaleType, infos)
    }

    override fun onMixLayoutInfo(player: IAthLiveMediaPlayer?, width: Int, height: Int, scaleType: Int, infos: ArrayList<ATHMixLayoutVideoInfo>) {
        super.onMixLayoutInfo(player, width, height, scaleType, infos)
        mOnMultiAudienceListener.onMixVideoInfo(player, width, height, scaleType, infos)
    }

    /**
     * The uid and data may be null, and they reach the listener without a check.
     */
    override fun onMediaData(player: IAthLiveMediaPlayer?, uid: String?, data: ByteBuffer?, length: Int) {
        super.onMediaData(player, uid, data, length)
        mOnMultiAudienceListener.onRecvMediaExtraInfo(player, uid, data, length)
    }

    override fun onVideoStateChanged(player: IAthLiveMediaPlayer?, state: Int, oldState: Int, changeReason: Int) {
        super.onVideoStateChanged(player, state, oldState, changeReason)
        mOnMultiAudienceListener.onVideoSizeChanged(player, state, oldState, changeReason)
    }

    override fun onVideoSizeChanged(player: IAthLiveMediaPlayer?, width: Int, height: Int) {
        super.onVideoSizeChanged(player, width, height)
        mOnMultiAudienceListener.onPlayStart(player, width, height)
    }

    /**
     * Both checks ask VoiceSdkHelper about the watcher's current live service, which may be null.
     */
    fun isCdnEnd(): Boolean {
        return VoiceSdkHelper.isAudienceCdnEnd(liveService)
    }

    fun isCdnMicInfoEmpty(): Boolean {
        return VoiceSdkHelper.isMicListEmpty(liveService)
    }

    /**
     * Stops the player of the watch view, or null if it is not a ViewGroup, and sets state to
     * STATE_BETWEEN_DATA_AVAILABLE; the log line reports the state before the change.
     */
    fun retryWatch() {
        if(MLog.isLogLevelBlowInfo()){
            MLog.info("AudienceMultiVideoWatcher", "tempStopPlayer v:$watchView, state:$state")
        }
        VoiceSdkHelper.stopCdnPlay(liveService, watchView as? ViewGroup)
        state = STATE_BETWEEN_DATA_AVAILABLE
    }

    /** Listens to the lines of the channel's stream room. */
    fun bind(cid: String?, service: ILiveService?) = listenLineInfo(cid, service)

    /** Plays the mixed stream into the watch view as soon as the lines are there. */
    fun startWatch() {
        // changeToVideo runs before the start call, even when there is no watch view.
        changeToVideo()
        // Nothing starts without a watch view. A null channel id is passed as an empty string, and
        // the last argument is always empty.
        watchView?.let { startWatchLive(liveService, it, roomOwnerUid, channelId ?: "", "") }
    }

    companion object
}
