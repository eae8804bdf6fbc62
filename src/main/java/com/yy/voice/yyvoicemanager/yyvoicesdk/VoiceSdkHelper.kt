package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import com.thunder.livesdk.ThunderVideoCanvas
import com.yy.appbase.callback.ICommonCallback
import com.yy.base.logger.MLog
import com.yy.base.utils.SettingFlags
import com.yy.base.utils.json.JsonParser
import com.yy.hiyo.voice.base.channelvoice.ICameraPreviewCallback
import com.yy.hiyo.voice.base.mediav1.bean.From
import com.yy.hiyo.voice.base.mediav1.bean.MediaRoomData
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.mediav1impl.watcher.WatchConfig
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.videoarea.VideoPositionWrapper
import tv.athena.live.api.wath.AudienceCDNStatus
import tv.athena.live.api.wath.AudienceLineStreamInfoListener
import tv.athena.live.api.wath.bean.LineStreamInfo
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener
import tv.athena.live.player.AbsMediaPlayerEventHandler

/**
 * Maps the module's live operations onto an ILiveService, each through its Action class. A null
 * service makes every operation a no-op.
 */
object VoiceSdkHelper {
    private const val TAG = "VoiceSdkHelper"

    /** Whether leaving a channel keeps the CDN stream preloaded (setting "key_live_preload_switch"). */
    fun isPreloadSwitchOpen(): Boolean = SettingFlags.getBoolean("key_live_preload_switch", false)

    /** Whether the anchor's video publishing uses the buffer process (setting "key_video_publish_buffer"). */
    fun isBufferEnabled(): Boolean = SettingFlags.getBoolean("key_video_publish_buffer", false)

    fun registerThunderListener(liveService: ILiveService?, listener: AbscThunderEventListener) =
        RegisterThunderListenerAction(liveService, listener).invoke()

    fun unregisterThunderListener(liveService: ILiveService?, listener: AbscThunderEventListener) =
        UnregisterThunderListenerAction(liveService, listener).invoke()

    fun leaveChannel(liveService: ILiveService?) {
        liveService?.let { LeaveChannelAction(it).invoke() }
    }

    fun setBlitzSceneId(liveService: ILiveService?, sceneId: Long) {
        liveService?.let { SetBlitzSceneIdAction(it, sceneId).invoke() }
    }

    /** The listener gets all lines the stream room offers at each change, and null once its CDN stream ends. */
    @JvmName("setLineStreamListListener")
    fun setLineStreamListener(liveService: ILiveService?, listener: (List<LineStreamInfo>?) -> Unit) {
        // Each recommend-line event passes its whole list through. Only the END CDN status becomes
        // a null, and every other status is ignored.
        setLineStreamListener(liveService, listener = { info: AudienceLineStreamInfoListener ->
            info.onRecommendLineStream { listener(it) }
            info.onAudienceCDNStatus { if (it == AudienceCDNStatus.END) listener(null) }
        })
    }

    fun setLineStreamListener(liveService: ILiveService?, listener: (AudienceLineStreamInfoListener) -> Unit) {
        // A null info from the service never reaches the listener. A null service or video service
        // registers nothing.
        liveService?.videoLiveService?.setLineStreamInfoListener { it?.let(listener) }
    }

    /** Registers for the broadcasts of stream room [cid]. */
    fun registerBroadcast(liveService: ILiveService?, cid: String?, info: String?, callback: IDataCallback<Int>?) =
        RegisterBroadcastAction(cid, liveService, info, callback).invoke()

    /** Unregisters from the broadcasts of stream room [cid]. */
    fun unregisterBroadcast(liveService: ILiveService?, cid: String?, callback: IDataCallback<Int>?) =
        UnregisterBroadcastAction(cid, liveService, callback).invoke()

    /** Stops the CDN preload. */
    fun stopPreload(liveService: ILiveService?) {
        liveService?.let { StopPreloadAction(it).invoke() }
    }

    fun preloadLineStream(liveService: ILiveService?, lineStreamInfo: LineStreamInfo) =
        PreloadLineStreamAction(liveService, lineStreamInfo).invoke()

    fun enableAudioIndication(liveService: ILiveService?, enable: Boolean, container: ViewGroup?) {
        // Without a container nothing happens, even when disabling.
        container?.let { liveService?.audioLiveService?.enableAudioDataIndication(it, enable) }
    }

    /** Stops the CDN player bound to the view; swipe-list previews are cancelled. */
    fun stopCdnPlay(liveService: ILiveService?, viewGroup: ViewGroup?, from: From = From.NORMAL) =
        StopBlitzMediaPlayerAction(viewGroup, liveService, from).invoke()

    fun updateCdnPlayerConfig(liveService: ILiveService?, watchConfig: WatchConfig?) =
        UpdateCdnPlayerConfigAction(liveService, watchConfig).invoke()

    /**
     * Plays a CDN line into the view. The player does not switch code rate by itself: the watchers
     * pick the line.
     */
    fun startCdnPlay(
        liveService: ILiveService?,
        viewGroup: ViewGroup,
        channelId: String,
        lineStreamInfo: LineStreamInfo,
        needEnableVideoSDKInfoCallback: Boolean,
        listener: AbsMediaPlayerEventHandler,
        from: String? = From.NORMAL.source,
        contact: MediaRoomData? = null
    ) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "startCdnPlay cid:$channelId, info:$needEnableVideoSDKInfoCallback, from:$from")
        }
        // A null [from] is passed on as an empty string, never as null.
        SetBlitzMediaPlayerAction(liveService, viewGroup, lineStreamInfo, false, contact, channelId,
            from ?: "", listener).invoke()
    }

    /** Shows uid's thunder video in the view, subscribing its audio in [channel] when [subscribe]. */
    fun watchRemoteVideo(
        liveService: ILiveService?, view: View, uid: Long, channel: String, subscribe: Boolean,
        callback: ICommonCallback<*>
    ) = WatchRemoteVideoAction(liveService, SetUpRemoteVideoSchemeAction(liveService), uid,
        SetUpRemotePlayAction(liveService), view, subscribe, channel, callback).invoke()

    /** Stops watching uid's thunder stream, unsubscribing it in [channel] when [unsubscribe]. */
    fun stopSourceWatchLive(liveService: ILiveService?, uid: Long, channel: String, unsubscribe: Boolean) =
        StopSourceWatchLiveAction(uid, channel, unsubscribe, liveService).invoke()

    /** Starts the own camera in the view and publishes it; [callback] hears the preview start. */
    fun startInnerLive(
        liveService: ILiveService?, uid: Long, view: View, cid: String, bitRate: Int,
        callback: ICameraPreviewCallback
    ) {
        // Returning here means the preview listener is never registered, so [callback] hears
        // nothing.
        val video = liveService?.videoLiveService ?: return
        if (MLog.isLogLevelBlowInfo()) MLog.info(TAG, "startInnerLive uid:$uid, cid:$cid, rate:$bitRate")
        // Registered before startVideoPreview so the listener is already in place when the preview
        // starts.
        liveService.registerAbsThunderEventListener(StartPreviewListener(callback, liveService))
        video.enableVideoEngine()
        video.setLocalVideoCanvas(ThunderVideoCanvas(view, 0, uid.toString()))
        // The encoder level is set before the preview starts and before publishing.
        SetVideoEncoderLevelAction(liveService, bitRate).invoke()
        video.startVideoPreview()
        // Only when the setting is on, this sends {"enableVideoPublishBufferProcess":true}, before
        // the local stream is un-stopped.
        if (isBufferEnabled()) {
            liveService.setParameters(JsonParser.obtainJSONObject().put("enableVideoPublishBufferProcess", true).toString())
        }
        // Passing false un-stops the local stream. It stays last so the encoder level and buffer
        // parameter are set before publishing begins.
        video.stopLocalVideoStream(false)
    }

    fun stopLive(liveService: ILiveService?) = StopLiveAction(liveService).invoke()

    fun setVideoEncoderLevel(liveService: ILiveService?, level: Int) = SetVideoEncoderLevelAction(liveService, level).invoke()

    /**
     * False when the service or its video service is null.
     */
    fun isAudienceCdnEnd(liveService: ILiveService?): Boolean =
        liveService?.videoLiveService?.getAudienceCDNStatus() == AudienceCDNStatus.END

    /**
     * A null service, audio service or mic list counts as empty.
     */
    fun isMicListEmpty(liveService: ILiveService?): Boolean = liveService?.audioLiveService?.getMicInfos().isNullOrEmpty()

    fun setAudioSourceType(liveService: ILiveService?, type: Int) {
        liveService?.audioLiveService?.setAudioSourceType(type)
    }

    fun muteAllRemoteAudio(liveService: ILiveService?) = StopAllRemoteAudioAction(liveService).invoke()

    fun startRemotePreview(liveService: ILiveService?, sid: String, remoteUid: String, renderMode: Int) {
        liveService?.videoLiveService?.startMultiRemotePreview(sid, remoteUid, renderMode)
    }

    fun stopRemotePreview(liveService: ILiveService?, sid: String, remoteUid: String) =
        StopMultiRemotePreviewAction(liveService, sid, remoteUid).invoke()

    fun updateMultiVideoLayout(
        liveService: ILiveService?, positions: ArrayList<VideoPositionWrapper>, bgPosition: VideoPositionWrapper,
        bgBitmap: Bitmap?, container: ViewGroup?
    ) = UpdateMultiVideoLayoutAction(liveService, positions, bgPosition, bgBitmap, container).invoke()
}
