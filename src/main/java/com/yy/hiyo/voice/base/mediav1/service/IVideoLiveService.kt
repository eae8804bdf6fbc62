/*
 * A room's live service returns this interface from ILiveService.getVideoLiveService. Audience CDN
 * play binds a LineStreamInfo to a ViewGroup with setBlitzMediaPlayer, and stopBlitzMediaPlayer
 * takes that same view. Lines can be preloaded with startPreload and released with stopPreload.
 * RTC video uses canvases and multi-video previews that address each remote user by sid and uid
 * string. Anchor-side calls cover camera preview, encoder settings and publish quality.
 */
package com.yy.hiyo.voice.base.mediav1.service

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import com.thunder.livesdk.ThunderVideoCanvas
import com.thunder.livesdk.ThunderVideoEncoderConfiguration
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
import tv.athena.live.player.AbsMediaPlayerEventHandler
import tv.athena.live.player.bean.PlayerStatisticsInfo

/**
 * The video part of a live session: CDN lines and players, RTC remote and local video, camera
 * preview and the multi-video layout. Int? results are null when the platform component is missing.
 */
interface IVideoLiveService {
    /**
     * roomInfV2Msg and the callback may be null; the callback delivers an Int? result.
     */
    fun registerBroadcastByStreamRoomId(streamRoomId: String, roomInfV2Msg: String?, callback: IDataCallback<Int?>?)
    fun unRegisterBroadcastByStreamRoomId(streamRoomId: String, callback: IDataCallback<Int?>?)
    /**
     * The listener may be called with null, so handlers must accept a missing line listener.
     */
    fun setLineStreamInfoListener(listener: (info: AudienceLineStreamInfoListener?) -> Unit)
    fun stopPreload()
    fun setBlitzSceneId(sceneId: Long)
    fun setVideoEncoderConfig(yyVideoConfig: ThunderVideoEncoderConfiguration): Int?
    fun stopRemoteVideoStream(uid: String, stop: Boolean): Int?
    fun isPushToCDN(mediaType: MediaType?, push: Boolean)
    fun enableVideoEngine(): Int?
    fun setRemotePlayType(playType: Int)
    fun stopLocalVideoStream(stop: Boolean): Int?
    fun stopPreview()
    fun setRemoteCanvasScaleMode(uid: String, mode: Int): Int?
    fun setLocalVideoMirrorMode(mode: Int): Int?
    fun switchFrontCamera(bFront: Boolean): Int?
    fun stopAllRemoteVideoStreams(stop: Boolean): Int?
    fun startVideoPreview(): Int?
    fun stopVideoPreview(): Int?
    fun observeLivePublishQuality(startReport: Boolean, iLivePublishQualityListener: ILivePublishQualityListener?)
    fun setCustomVideoCamera(activity: Activity?)
    fun setRecordModePicture(mode: Boolean)
    /**
     * This overload takes a cid and a target view and returns nothing; the overload with no
     * arguments returns an Int? result.
     */
    fun startVideoPreview(cid: String, previewView: View)
    fun startPreview(viewGroup: ViewGroup?, mode: Int, info: AthCatonPromptInfo)
    fun setLocalVideoCanvas(localThunderVideoCanvas: ThunderVideoCanvas): Int?
    fun setLocalCanvasScaleMode(mode: Int): Int?
    fun getAudienceCDNStatus(): AudienceCDNStatus?
    fun startPreload(lineStreamInfo: LineStreamInfo)
    /**
     * The player plays into viewGroup; stop it with stopBlitzMediaPlayer on the same view and a
     * CdnStopType.
     */
    fun setBlitzMediaPlayer(
        viewGroup: ViewGroup,
        lineStreamInfo: LineStreamInfo,
        isAutoSwitchCodeRate: Boolean?,
        playerStatisticsInfo: PlayerStatisticsInfo,
        enableMediaExtraInfoCallBack: Boolean,
        athMediaPlayerEventHandler: AbsMediaPlayerEventHandler?
    )
    fun setMultiVideoViewAmount(amount: Int)
    /**
     * sid and remoteUid identify the preview; stopMultiRemotePreview needs the same pair to end
     * it.
     */
    fun startMultiRemotePreview(sid: String, remoteUid: String, renderMode: Int)
    fun setRemoteVideoCanvas(remoteView: ThunderVideoCanvas): Int?
    fun stopBlitzMediaPlayer(viewGroup: ViewGroup, type: CdnStopType)
    fun stopMultiRemotePreview(sid: String, remoteUid: String)
    /**
     * Only the position list is required; the background position, bitmap and container may be
     * null.
     */
    fun updateMultiVideoViewLayoutParam(
        videoPositionWrappers: ArrayList<VideoPositionWrapper>,
        bgPositionWrapper: VideoPositionWrapper?,
        bgBitmap: Bitmap?,
        viewContainer: ViewGroup?
    )
    fun updateATHCdnPlayerConfig(config: ATHCdnPlayerConfig)
}
