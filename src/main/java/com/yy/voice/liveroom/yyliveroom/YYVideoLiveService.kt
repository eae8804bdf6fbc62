/*
 * Every method forwards one call unchanged to a component resolved at call time and keeps no state
 * of its own. Calls come in pairs: register and unRegister, start and stop preload,
 * setBlitzMediaPlayer and stopBlitzMediaPlayer, and start and stop multi-remote preview. Because
 * nothing is tracked here, matching the arguments of each pair, such as sid, remoteUid and the
 * ViewGroup, is up to the caller. Methods typed Int? pass the component's code through, or give
 * null when there is no component.
 */
package com.yy.voice.liveroom.yyliveroom

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import com.thunder.livesdk.ThunderVideoCanvas
import com.thunder.livesdk.ThunderVideoEncoderConfiguration
import com.yy.hiyo.voice.base.mediav1.service.IVideoLiveService
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.broadcast.IBroadcastComponentApi
import tv.athena.live.api.broadcast.ILivePublishQualityListener
import tv.athena.live.api.broadcast.bean.AthCatonPromptInfo
import tv.athena.live.api.videoarea.VideoPositionWrapper
import tv.athena.live.api.wath.AudienceCDNStatus
import tv.athena.live.api.wath.AudienceLineStreamInfoListener
import tv.athena.live.api.wath.MediaType
import tv.athena.live.api.wath.WatchComponentApi
import tv.athena.live.api.wath.WatchComponentApi.ATHCdnPlayerConfig
import tv.athena.live.api.wath.WatchComponentApi.CdnStopType
import tv.athena.live.api.wath.bean.LineStreamInfo
import tv.athena.live.base.manager.LiveRoomComponentManager
import tv.athena.live.player.AbsMediaPlayerEventHandler
import tv.athena.live.player.bean.PlayerStatisticsInfo

/**
 * Video service for this live room. Like AudioLiveServiceImpl, each call looks up the component again
 * (the watch component for CDN play, lines and multi-video, the broadcast component for camera,
 * publishing and Thunder remote video) and does nothing, or yields null, when there is none.
 */
class YYVideoLiveService(
    private val mLiveRoomComponentManager: LiveRoomComponentManager?
) : IVideoLiveService {
    /**
     * This is a custom getter with no backing field, so every use runs getOtherComponentApi again.
     * Each call acts on whatever the manager returns at that moment.
     */
    private val watch get() = mLiveRoomComponentManager?.getOtherComponentApi(WatchComponentApi::class.java)
    /**
     * Same per-access lookup as watch, but it resolves the broadcast component used for camera,
     * canvas, publishing and remote Thunder streams.
     */
    private val broadcast get() = mLiveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)

    /**
     * When there is no watch component, the callback is never called, so nothing reports success
     * or failure.
     */
    override fun registerBroadcastByStreamRoomId(streamRoomId: String, roomInfV2Msg: String?, callback: IDataCallback<Int?>?) {
        watch?.registerBroadcastByStreamRoomId(streamRoomId, roomInfV2Msg, callback)
    }

    override fun unRegisterBroadcastByStreamRoomId(streamRoomId: String, callback: IDataCallback<Int?>?) {
        watch?.unRegisterBroadcastByStreamRoomId(streamRoomId, callback)
    }

    /**
     * The Kotlin lambda is handed to the watch component as is and is not stored here. A second
     * call therefore depends on the component for whether it replaces the first listener.
     */
    override fun setLineStreamInfoListener(listener: (info: AudienceLineStreamInfoListener?) -> Unit) {
        watch?.setLineStreamInfoListener(listener)
    }

    override fun stopPreload() {
        watch?.stopPreload()
    }

    override fun setBlitzSceneId(sceneId: Long) {
        watch?.setBlitzSceneId(sceneId)
    }

    /**
     * As an expression body, this gives null when there is no broadcast component and the
     * component's Int result otherwise. The other Int? methods in this class follow the same rule.
     */
    override fun setVideoEncoderConfig(yyVideoConfig: ThunderVideoEncoderConfiguration): Int? = broadcast?.setVideoEncoderConfig(yyVideoConfig)

    override fun stopRemoteVideoStream(uid: String, stop: Boolean): Int? = broadcast?.stopRemoteVideoStream(uid, stop)

    override fun isPushToCDN(mediaType: MediaType?, push: Boolean) {
        broadcast?.isPushToCDN(mediaType, push)
    }

    override fun enableVideoEngine(): Int? = broadcast?.enableVideoEngine()

    override fun setRemotePlayType(playType: Int) {
        broadcast?.setRemotePlayType(playType)
    }

    override fun stopLocalVideoStream(stop: Boolean): Int? = broadcast?.stopLocalVideoStream(stop)

    override fun stopPreview() {
        broadcast?.stopPreview()
    }

    override fun setRemoteCanvasScaleMode(uid: String, mode: Int): Int? = broadcast?.setRemoteCanvasScaleMode(uid, mode)

    override fun setLocalVideoMirrorMode(mode: Int): Int? = broadcast?.setLocalVideoMirrorMode(mode)

    override fun switchFrontCamera(bFront: Boolean): Int? = broadcast?.switchFrontCamera(bFront)

    override fun stopAllRemoteVideoStreams(stop: Boolean): Int? = broadcast?.stopAllRemoteVideoStreams(stop)

    /**
     * This no-argument overload returns the component's code. The startVideoPreview(cid,
     * previewView) overload further down returns nothing.
     */
    override fun startVideoPreview(): Int? = broadcast?.startVideoPreview()

    override fun stopVideoPreview(): Int? = broadcast?.stopVideoPreview()

    override fun observeLivePublishQuality(startReport: Boolean, iLivePublishQualityListener: ILivePublishQualityListener?) {
        broadcast?.observeLivePublishQuality(startReport, iLivePublishQualityListener)
    }

    override fun setCustomVideoCamera(activity: Activity?) {
        broadcast?.setCustomVideoCamera(activity)
    }

    override fun setRecordModePicture(mode: Boolean) {
        broadcast?.setRecordModePicture(mode)
    }

    override fun startVideoPreview(cid: String, previewView: View) {
        broadcast?.startVideoPreview(cid, previewView)
    }

    override fun startPreview(viewGroup: ViewGroup?, mode: Int, info: AthCatonPromptInfo) {
        broadcast?.startPreview(viewGroup, mode, info)
    }

    override fun setLocalVideoCanvas(localThunderVideoCanvas: ThunderVideoCanvas): Int? = broadcast?.setLocalVideoCanvas(localThunderVideoCanvas)

    override fun setLocalCanvasScaleMode(mode: Int): Int? = broadcast?.setLocalCanvasScaleMode(mode)

    /**
     * A null result can mean either that there is no watch component or that the component itself
     * reported no status.
     */
    override fun getAudienceCDNStatus(): AudienceCDNStatus? = watch?.getAudienceCDNStatus()

    /**
     * Preloading takes a LineStreamInfo, the same type that setBlitzMediaPlayer takes for
     * playback. stopPreload is the counterpart.
     */
    override fun startPreload(lineStreamInfo: LineStreamInfo) {
        watch?.startPreload(lineStreamInfo)
    }

    override fun setBlitzMediaPlayer(
        viewGroup: ViewGroup,
        lineStreamInfo: LineStreamInfo,
        isAutoSwitchCodeRate: Boolean?,
        playerStatisticsInfo: PlayerStatisticsInfo,
        enableMediaExtraInfoCallBack: Boolean,
        athMediaPlayerEventHandler: AbsMediaPlayerEventHandler?
    ) {
        // The nullable isAutoSwitchCodeRate and the event handler are passed through as given,
        // with no default applied here.
        watch?.setBlitzMediaPlayer(viewGroup, lineStreamInfo, isAutoSwitchCodeRate, playerStatisticsInfo,
            enableMediaExtraInfoCallBack, athMediaPlayerEventHandler)
    }

    /**
     * This sets how many views the multi-video layout uses. It is sent to the watch component, not
     * the broadcast one.
     */
    override fun setMultiVideoViewAmount(amount: Int) {
        watch?.setMultiVideoViewAmount(amount)
    }

    override fun startMultiRemotePreview(sid: String, remoteUid: String, renderMode: Int) {
        watch?.startMultiRemotePreview(sid, remoteUid, renderMode)
    }

    /**
     * The remote canvas goes to the broadcast component, while multi-remote preview start and stop
     * go to the watch component. The two paths are kept separate.
     */
    override fun setRemoteVideoCanvas(remoteView: ThunderVideoCanvas): Int? = broadcast?.setRemoteVideoCanvas(remoteView)

    /**
     * The ViewGroup should be the one given to setBlitzMediaPlayer. How the CdnStopType is handled
     * is left to the watch component.
     */
    override fun stopBlitzMediaPlayer(viewGroup: ViewGroup, type: CdnStopType) {
        watch?.stopBlitzMediaPlayer(viewGroup, type)
    }

    override fun stopMultiRemotePreview(sid: String, remoteUid: String) {
        watch?.stopMultiRemotePreview(sid, remoteUid)
    }

    override fun updateMultiVideoViewLayoutParam(
        videoPositionWrappers: ArrayList<VideoPositionWrapper>,
        bgPositionWrapper: VideoPositionWrapper?,
        bgBitmap: Bitmap?,
        viewContainer: ViewGroup?
    ) {
        // The position list, the background position, the bitmap and the container are all
        // forwarded as given. Null background and container values are allowed by the signature.
        watch?.updateMultiVideoViewLayoutParam(videoPositionWrappers, bgPositionWrapper, bgBitmap, viewContainer)
    }

    override fun updateATHCdnPlayerConfig(config: ATHCdnPlayerConfig) {
        watch?.updateATHCdnPlayerConfig(config)
    }
}
