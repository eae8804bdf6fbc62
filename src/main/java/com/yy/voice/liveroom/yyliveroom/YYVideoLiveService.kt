package com.yy.voice.liveroom.yyliveroom

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import com.thunder.livesdk.ThunderVideoCanvas
import com.thunder.livesdk.ThunderVideoEncoderConfiguration
import com.yy.hiyo.voice.base.mediav1.service.IVideoLiveService
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.broadcast.ILivePublishQualityListener
import tv.athena.live.api.broadcast.bean.AthCatonPromptInfo
import tv.athena.live.api.videoarea.VideoPositionWrapper
import tv.athena.live.api.wath.AudienceCDNStatus
import tv.athena.live.api.wath.AudienceLineStreamInfoListener
import tv.athena.live.api.wath.MediaType
import tv.athena.live.api.wath.WatchComponentApi.ATHCdnPlayerConfig
import tv.athena.live.api.wath.WatchComponentApi.CdnStopType
import tv.athena.live.api.wath.bean.LineStreamInfo
import tv.athena.live.base.manager.LiveRoomComponentManager
import tv.athena.live.player.AbsMediaPlayerEventHandler
import tv.athena.live.player.bean.PlayerStatisticsInfo

/**
 * Video service for this live room; every call is a no-op.
 */
class YYVideoLiveService(
    private val mLiveRoomComponentManager: LiveRoomComponentManager?
) : IVideoLiveService {
    /**
     * Never invokes callback, so callers waiting on it will not be resumed.
     */
    override fun registerBroadcastByStreamRoomId(streamRoomId: String, roomInfV2Msg: String?, callback: IDataCallback<Int?>?) {
    }

    /**
     * The callback is dropped unanswered, the same way as on registration.
     */
    override fun unRegisterBroadcastByStreamRoomId(streamRoomId: String, callback: IDataCallback<Int?>?) {
    }

    /**
     * The listener is not retained, so it is never called.
     */
    override fun setLineStreamInfoListener(listener: (info: AudienceLineStreamInfoListener?) -> Unit) {
    }

    override fun stopPreload() {
    }

    override fun setBlitzSceneId(sceneId: Long) {
    }

    /**
     * Every Int?-returning method in this class returns null. That is the same value YYLiveService
     * gives when its manager is absent.
     */
    override fun setVideoEncoderConfig(yyVideoConfig: ThunderVideoEncoderConfiguration): Int? {
        return null
    }

    override fun stopRemoteVideoStream(uid: String, stop: Boolean): Int? {
        return null
    }

    override fun isPushToCDN(mediaType: MediaType?, push: Boolean) {

    }

    override fun enableVideoEngine(): Int? {
        return null
    }

    override fun setRemotePlayType(playType: Int) {
    }

    override fun stopLocalVideoStream(stop: Boolean): Int? {
        return null
    }

    override fun stopPreview() {
    }

    override fun setRemoteCanvasScaleMode(uid: String, mode: Int): Int? {
        return null
    }

    override fun setLocalVideoMirrorMode(mode: Int): Int? {
        return null
    }

    override fun switchFrontCamera(bFront: Boolean): Int? {
        return null
    }

    override fun stopAllRemoteVideoStreams(stop: Boolean): Int? {
        return null
    }

    override fun startVideoPreview(): Int? {
        return null
    }

    override fun stopVideoPreview(): Int? {
        return null
    }

    override fun observeLivePublishQuality(startReport: Boolean, iLivePublishQualityListener: ILivePublishQualityListener?) {

    }

    override fun setCustomVideoCamera(activity: Activity?) {

    }

    override fun setRecordModePicture(mode: Boolean) {
    }

    override fun startVideoPreview(cid: String, previewView: View) {
    }

    override fun startPreview(viewGroup: ViewGroup?, mode: Int, info: AthCatonPromptInfo) {
    }

    override fun setLocalVideoCanvas(localThunderVideoCanvas: ThunderVideoCanvas): Int? {
        return null
    }

    override fun setLocalCanvasScaleMode(mode: Int): Int? {
        return null
    }

    /**
     * Callers must handle a null status. No CDN status is ever produced here.
     */
    override fun getAudienceCDNStatus(): AudienceCDNStatus? {
        return null
    }

    override fun startPreload(lineStreamInfo: LineStreamInfo) {
    }

    /**
     * The player is not attached to viewGroup, and athMediaPlayerEventHandler receives no events.
     */
    override fun setBlitzMediaPlayer(
        viewGroup: ViewGroup,
        lineStreamInfo: LineStreamInfo,
        isAutoSwitchCodeRate: Boolean?,
        playerStatisticsInfo: PlayerStatisticsInfo,
        enableMediaExtraInfoCallBack: Boolean,
        athMediaPlayerEventHandler: AbsMediaPlayerEventHandler?
    ) {
    }

    override fun setMultiVideoViewAmount(amount: Int) {
    }

    override fun startMultiRemotePreview(sid: String, remoteUid: String, renderMode: Int) {
    }

    override fun setRemoteVideoCanvas(remoteView: ThunderVideoCanvas): Int? {
        return null
    }

    override fun stopBlitzMediaPlayer(viewGroup: ViewGroup, type: CdnStopType) {
    }

    override fun stopMultiRemotePreview(sid: String, remoteUid: String) {
    }

    /**
     * Ignores the passed positions, background and container, so the layout is left unchanged.
     */
    override fun updateMultiVideoViewLayoutParam(
        videoPositionWrappers: ArrayList<VideoPositionWrapper>,
        bgPositionWrapper: VideoPositionWrapper?,
        bgBitmap: Bitmap?,
        viewContainer: ViewGroup?
    ) {
    }

    override fun updateATHCdnPlayerConfig(config: ATHCdnPlayerConfig) {
    }

}
