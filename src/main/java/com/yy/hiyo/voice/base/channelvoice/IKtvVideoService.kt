/*
 * Declares the app's video and channel media operations as one interface with no state of its own.
 * It repeats every IMultiVideoWatcher method and most of IKtvLiveServiceExtend with matching
 * types, adding anchor live, audience watch, camera preview, link-mic and stream queries. Work is
 * split into start/stop and register/unregister pairs, and results flow back through the listener
 * interfaces passed in, except for the Boolean, engine and view getters.
 */
package com.yy.hiyo.voice.base.channelvoice

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.yy.appbase.callback.ICommonCallback
import com.yy.appbase.live.LiveCallback
import com.yy.appbase.unifyconfig.config.MultiVideoLightItemData
import com.yy.base.memoryrecycle.views.YYFrameLayout
import com.yy.hago.media.MediaEntity
import com.yy.hiyo.voice.base.bean.LinkMicRoleEnum
import com.yy.hiyo.voice.base.bean.LiveStreamBean
import com.yy.hiyo.voice.base.bean.MaskInfo
import com.yy.hiyo.voice.base.bean.MicInfo
import com.yy.hiyo.voice.base.bean.MicStatusBean
import com.yy.hiyo.voice.base.bean.VideoEffect
import com.yy.hiyo.voice.base.bean.VideoEffectConfig
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback
import com.yy.hiyo.voice.base.bean.event.VoiceCallBack
import com.yy.hiyo.voice.base.roomvoice.OnLiveQualityListener

/**
 * The video side of a KTV/voice channel: anchor live and camera, audience watching (CDN or
 * source), link-mic, multi-video, video effects and media extra info.
 */
interface IKtvVideoService {
    fun stopSendMediaExtraInfo(bizCode: Int)
    fun startSendMediaExtraInfo(data: MediaEntity)
    /**
     * Receivers are matched by bizCode; unregister needs both the code and the same listener
     * instance.
     */
    fun registerMediaExtraInfoReceiver(bizCode: Int, listener: OnRecvMediaExtraInfoListener)
    fun unRegisterMediaExtraInfoReceiver(bizCode: Int, listener: OnRecvMediaExtraInfoListener)
    fun updateUserSpeaking(volumes: HashMap<Long, Int>)
    /**
     * Nullable ids and container are accepted; unWatchOtherAnchorVideo takes the same channelId,
     * anchorUid and owner flag.
     */
    fun watchOtherAnchorVideo(channelId: String?, anchorUid: Long?, container: ViewGroup?, isSelfRoomOwner: Boolean, subscribe: Boolean, listener: OnWatchStateListener?)
    fun unWatchOtherAnchorVideo(channelId: String?, anchorUid: Long?, isSelfRoomOwner: Boolean)
    fun useMask(mask: MaskInfo?, callback: ICommonCallback<Boolean>?)
    fun userArGift(path: String, callback: ICommonCallback<String>?)
    fun audienceCheckWatchLinkValid(channelId: String?, anchorUid: Long?, otherCid: String?, otherUid: Long?, callback: ICommonCallback<Boolean>?)
    fun bizStopLinkMic()
    fun interceptVideo(interceptVideo: Boolean)
    fun listenLineStreamInfos()
    fun changeShowVideo(show: Boolean)
    /**
     * codeRate strings are those of WatchCodeRateDefine, sd or hd; startWatchLive takes the same
     * kind of string while startLive takes an Int rate.
     */
    fun changeWatchLiveCodeRate(codeRate: String, callback: OnNoMatchCodeRateCallback)
    fun registerLiveQualityNotify(listener: OnLiveQualityListener?)
    fun unRegisterLiveQualityNotify(listener: OnLiveQualityListener?)
    fun deInitVideoEffect()
    fun subscribeOtherRoomVoice(otherCid: String, uids: List<Long>, disSubPrevious: Boolean)
    fun unsubscribeOtherRoomVoice(otherCid: String, uids: List<Long>)
    fun unsubscribeOtherRoomVoice(otherCid: String)
    fun unsubscribeAllOtherRoomVoice()
    fun initVideoEffectConfig(config: VideoEffectConfig?)
    fun updateVideoEffect(effect: VideoEffect?)
    /**
     * Publishing takes an Int code rate and camera choice; stopLive ends it, pauseLive and
     * resumeLive suspend it.
     */
    fun startLive(previewView: View, useFront: Boolean, mode: Int, codeRate: Int)
    fun stopLive()
    /**
     * callback is optional here but required in changeWatchLiveCodeRate.
     */
    fun startWatchLive(playView: View, roomOwnerUid: Long, codeRate: String, callback: OnNoMatchCodeRateCallback?)
    fun stopWatchLive()
    /**
     * Overload keyed by channel and anchor uid; the no-argument form takes no target.
     */
    fun stopWatchLive(channelId: String?, anchorUid: Long)
    fun registerVideoCallback(liveCallback: LiveCallback)
    fun registerVoiceCallback(voiceCallBack: VoiceCallBack)
    fun pauseLive()
    fun resumeLive()
    /**
     * May return null, unlike getRtcEngineEx, whose result is declared non-null.
     */
    fun getRtcEngine(): IVoiceEngine?
    fun getRtcEngineEx(): IRtcEnginer
    fun setMirrorMode(mirrorMode: Int)
    fun switchFrontCamera(useFront: Boolean)
    /**
     * Each register method has its own unregister; pass the same instance to both.
     */
    fun registerCameraPreviewCallback(previewCallback: ICameraPreviewCallback)
    fun unregisterCameraPreviewCallback(previewCallback: ICameraPreviewCallback)
    fun registerStartCameraPreviewCallback(previewCallback: ICameraPreviewCallback)
    fun unregisterStartCameraPreviewCallback(previewCallback: ICameraPreviewCallback)
    fun sendRoomNotify(content: String)
    fun setVoiceChange(mode: Int)
    fun setSoundEffect(mode: Int)
    fun reusePlay(playView: View, remoteUid: Long)
    fun getVideoMirrorOpenValue(): Int
    fun getVideoMirrorNormalValue(): Int
    /**
     * Context may be null; both factories return non-null views.
     */
    fun createPreviewView(context: Context?): IThunderPreviewView
    fun createPlayerView(context: Context?): IThunderPlayerView
    /**
     * pcmIn may be null while the result is declared non-null; IVoiceService.transformPcm2Acc has
     * the same parameter shape.
     */
    fun transPCM2AAC(pcmIn: ByteArray?, sampleRate: Int, channel: Int): ByteArray
    fun registerLagCallback(onLagCallback: OnLagCallback)
    fun unRegisterLagCallback(onLagCallback: OnLagCallback)
    fun handleSpanChannelWatch(subscribe: Boolean, virtualRoom: String, channelOwnerUid: Long)
    fun setAnchorLiveQualityLevel(qualityLevel: Int)
    fun isJoinChannelSuccess(): Boolean
    fun prefetchStremInfo(uid: Long?, list: List<String>)
    fun startAudioSaver(fileName: String, saverMode: Int, fileMode: Int): Boolean
    fun stopAudioSaver(): Boolean
    fun setMiddlewareInfo(info: String)
    /**
     * Same parameters as IMultiVideoWatcher.initMultipleVideoContainer: bgBitmap, eventHandler and
     * micContainer may be null, config may not.
     */
    fun initMultipleVideoContainer(viewGroup: FrameLayout, bgBitmap: Bitmap?, eventHandler: IMultiVideoEventHandler?, micContainer: ViewGroup?, config: MultiVideoConfig)
    /**
     * livingUsers is an ArrayList of MicInfo, each with uid, status and position.
     */
    fun updateMultipleVideo(livingUsers: ArrayList<MicInfo>)
    /**
     * Layout changes arrive as VideoPositionWrapper lists through OnVideoLayoutChangeListener.
     */
    fun registerMultiVideoLayoutChangeListener(listener: OnVideoLayoutChangeListener, notifyWhenAdd: Boolean)
    fun unRegisterMultiVideoLayoutChangeListener(listener: OnVideoLayoutChangeListener)
    /**
     * Camera preview without going live; stopCameraPreview ends it.
     */
    fun startCameraPreview(previewView: View, useFront: Boolean)
    fun stopCameraPreview()
    fun updateMultiMicStatus(micStatus: ArrayList<MicStatusBean>)
    /**
     * Both views may be null.
     */
    fun getMultiLiveWatchView(): YYFrameLayout?
    fun getMultiVideoMicView(): YYFrameLayout?
    fun updateMultiVideoMini(container: FrameLayout, mini: Boolean)
    fun isTestAudienceWatchSource(): Boolean
    fun stopMultiVideo()
    fun showLightEffectView(data: MultiVideoLightItemData)
    fun closeLightEffectView()
    fun showUserInfoOnMic()
    fun hideUserInfoOnMic()
    /**
     * Video link-mic variants take the audience preview view and a watch listener; the audio
     * variants take only role, cid and uid.
     */
    fun startLinkVideo(role: LinkMicRoleEnum, cid: String?, uid: Long?, audiencePreviewView: View, listener: OnWatchStateListener?)
    fun startLinkAudio(role: LinkMicRoleEnum, cid: String?, uid: Long?)
    fun linkSwitchToAudio(role: LinkMicRoleEnum, cid: String?, uid: Long?)
    fun linkSwitchToVideo(role: LinkMicRoleEnum, cid: String?, uid: Long?, audiencePreviewView: View, listener: OnWatchStateListener?)
    /**
     * Takes the same role, cid and uid as the start and switch calls.
     */
    fun hangupLinkMic(role: LinkMicRoleEnum, cid: String?, uid: Long?)
    fun isAudienceWatch(channelId: String): Boolean
    fun isSelfLiving(): Boolean
    /**
     * Fetcher may be null on both get and set.
     */
    fun getLowerCodeRateFetcher(): LowerCodeRateFetcher?
    fun setLowerCodeRateFetcher(fetcher: LowerCodeRateFetcher?)
    fun registerRemoteVideoCallback(previewCallback: IRemoteVideoStatsCallback)
    fun unregisterRemoteVideoCallback(previewCallback: IRemoteVideoStatsCallback)
    fun registerLocalVideoCallback(localVideoCallback: ILocalVideoStatsCallback)
    fun unregisterLocalVideoCallback(localVideoCallback: ILocalVideoStatsCallback)
    fun switchBroadcast()
    fun getStreamInfo(): LiveStreamBean?
    fun checkPushCdn(channelId: String?)
    fun muteAllRemoteAudioAndVideoStreams(cid: String, mute: Boolean)

    /**
     * Empty default; the only member here with a body.
     */
    fun onDestroy() {}

    /** Supplies the lower code rate a watch may fall back to. */
    interface LowerCodeRateFetcher
}
