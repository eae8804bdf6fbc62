/*
 * Wraps one voice/video SDK object and exposes it to the app, forwarding almost every call to it.
 * The object is built once by the constructor and kept in sdk for the manager's lifetime.
 * joinNonMultiRoom and joinLiveRoom also store it in voiceService and record the channel.
 * exitChannel clears those fields. Audio-room calls go through voiceService, so they do nothing
 * outside a room, while live, video and link-mic calls go straight to sdk whatever the room state.
 * Multi-video layout work is deferred through TaskDispatcher, and the audio cache calls bypass the
 * SDK for AudioCacheService.INSTANCE.
 */
package com.yy.voice.yyvoicemanager

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.yy.appbase.callback.ICommonCallback
import com.yy.appbase.live.LiveCallback
import com.yy.appbase.unifyconfig.config.MultiVideoLightItemData
import com.yy.base.featurelog.FeatureLog
import com.yy.base.logger.MLog
import com.yy.base.memoryrecycle.views.YYFrameLayout
import com.yy.base.utils.ResolutionUtils
import com.yy.base.utils.StringUtils
import com.yy.framework.core.Environment
import com.yy.hago.media.MediaEntity
import com.yy.hiidostatis.api.StatisContent
import com.yy.hiyo.voice.base.bean.CompressorParam
import com.yy.hiyo.voice.base.bean.KtvAudioEffect
import com.yy.hiyo.voice.base.bean.LimterParam
import com.yy.hiyo.voice.base.bean.LinkMicRoleEnum
import com.yy.hiyo.voice.base.bean.LiveStreamBean
import com.yy.hiyo.voice.base.bean.MaskInfo
import com.yy.hiyo.voice.base.bean.MicInfo
import com.yy.hiyo.voice.base.bean.MicStatusBean
import com.yy.hiyo.voice.base.bean.ReverbExParameter
import com.yy.hiyo.voice.base.bean.VideoEffect
import com.yy.hiyo.voice.base.bean.VideoEffectConfig
import com.yy.hiyo.voice.base.bean.WatchCodeRateDefine
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback
import com.yy.hiyo.voice.base.bean.event.VoiceCallBack
import com.yy.hiyo.voice.base.channelvoice.ICameraPreviewCallback
import com.yy.hiyo.voice.base.channelvoice.IKtvLiveServiceExtend
import com.yy.hiyo.voice.base.channelvoice.IKtvVideoService
import com.yy.hiyo.voice.base.channelvoice.ILocalVideoStatsCallback
import com.yy.hiyo.voice.base.channelvoice.IMultiVideoEventHandler
import com.yy.hiyo.voice.base.channelvoice.IRemoteVideoStatsCallback
import com.yy.hiyo.voice.base.channelvoice.IRtcEnginer
import com.yy.hiyo.voice.base.channelvoice.IThunderPlayerView
import com.yy.hiyo.voice.base.channelvoice.IThunderPreviewView
import com.yy.hiyo.voice.base.channelvoice.IVoiceEngine
import com.yy.hiyo.voice.base.channelvoice.IVoiceService
import com.yy.hiyo.voice.base.channelvoice.MultiVideoConfig
import com.yy.hiyo.voice.base.channelvoice.OnLagCallback
import com.yy.hiyo.voice.base.channelvoice.OnRecvMediaExtraInfoListener
import com.yy.hiyo.voice.base.channelvoice.OnVideoLayoutChangeListener
import com.yy.hiyo.voice.base.channelvoice.OnWatchStateListener
import com.yy.hiyo.voice.base.roomvoice.OnLiveQualityListener
import com.yy.voice.yyvoicemanager.AudioCache.AudioCacheService
import com.yy.voice.yyvoicemanager.yyvoicesdk.PlayerViewWrapper
import com.yy.voice.yyvoicemanager.yyvoicesdk.PreviewViewWrapper
import com.yy.voice.yyvoicemanager.yyvoicesdk.RtcEngineAdapter
import com.yy.voice.yyvoicemanager.yyvoicesdk.VoiceServiceImpl
import com.yy.yylite.commonbase.hiido.HiidoStatis

/**
 * Keeps its room state in the four fields below and changes it only in the two join methods and
 * exitChannel; every other method reads that state or forwards.
 */
class VoiceManager : IKtvLiveServiceExtend {
    /**
     * Filled by init from the constructor, so once construction finishes the sdk?. calls below
     * reach a live VoiceServiceImpl; it is never reset to null here.
     */
    private var sdk: VoiceServiceImpl? = null
    /**
     * Points to the same object as sdk while a channel is joined and is null otherwise; isInRoom()
     * is decided by this field alone.
     */
    private var voiceService: IVoiceService? = null
    /**
     * Channel name from the last successful join path, compared by plain equality in
     * isInRoom(channel) and cleared by exitChannel.
     */
    private var currentChannel: String? = null
    /**
     * Set to true only by joinLiveRoom and back to false by a successful exitChannel; gates pause,
     * resume, stop and volume of audio mixing.
     */
    private var multiRoom = false

    /**
     * The overrides from here through updateVideoEffect forward to sdk without checking
     * voiceService or currentChannel, so they act even when no channel is joined.
     */
    override fun stopSendMediaExtraInfo(bizCode: Int) {
        sdk?.stopSendMediaExtraInfo(bizCode)
    }

    override fun startSendMediaExtraInfo(data: MediaEntity) {
        sdk?.startSendMediaExtraInfo(data)
    }

    override fun registerMediaExtraInfoReceiver(bizCode: Int, listener: OnRecvMediaExtraInfoListener) {
        sdk?.registerMediaExtraInfoReceiver(bizCode, listener)
    }

    override fun unRegisterMediaExtraInfoReceiver(bizCode: Int, listener: OnRecvMediaExtraInfoListener) {
        sdk?.unRegisterMediaExtraInfoReceiver(bizCode, listener)
    }

    override fun updateUserSpeaking(volumes: HashMap<Long, Int>) {
        sdk?.updateUserSpeaking(volumes)
    }

    override fun changeShowVideo(videoMode: Boolean) {
        sdk?.changeShowVideo(videoMode)
    }

    override fun watchOtherAnchorVideo(sid: String?, uid: Long?, videoContainer: ViewGroup?, isSelfRoomOwner: Boolean, subscribe: Boolean, oWatchListener: OnWatchStateListener?) {
        sdk?.watchOtherAnchorVideo(sid, uid, videoContainer, isSelfRoomOwner, subscribe, oWatchListener)
    }

    override fun unWatchOtherAnchorVideo(otherAnchorSid: String?, otherUid: Long?, isSelfRoomOwner: Boolean) {
        sdk?.unWatchOtherAnchorVideo(otherAnchorSid, otherUid, isSelfRoomOwner)
    }

    override fun useMask(mask: MaskInfo?, callback: ICommonCallback<Boolean>?) {
        sdk?.useMask(mask, callback)
    }

    override fun userArGift(path: String, callback: ICommonCallback<String>?) {
        sdk?.userArGift(path, callback)
    }

    override fun audienceCheckWatchLinkValid(sid: String?, uid: Long?, otherAnchorSid: String?, otherAnchorUid: Long?, callback: ICommonCallback<Boolean>?) {
        sdk?.audienceCheckWatchLinkValid(sid, uid, otherAnchorSid, otherAnchorUid, callback)
    }

    override fun bizStopLinkMic() {
        sdk?.bizStopLinkMic()
    }

    override fun interceptVideo(interceptVideo: Boolean) {
        sdk?.interceptVideo(interceptVideo)
    }

    override fun listenLineStreamInfos() {
        sdk?.listenLineStreamInfos()
    }

    override fun changeWatchLiveCodeRate(@WatchCodeRateDefine codeRate: String, callback: OnNoMatchCodeRateCallback) {
        sdk?.changeWatchLiveCodeRate(codeRate, callback)
    }

    override fun registerLiveQualityNotify(notify: OnLiveQualityListener?) {
        sdk?.registerLiveQualityNotify(notify)
    }

    override fun unRegisterLiveQualityNotify(notify: OnLiveQualityListener?) {
        sdk?.unRegisterLiveQualityNotify(notify)
    }

    override fun deInitVideoEffect() {
        sdk?.deInitVideoEffect()
    }

    override fun subscribeOtherRoomVoice(otherCid: String, uids: List<Long>, disSubPrevious: Boolean) {
        sdk?.subscribeOtherRoomVoice(otherCid, uids, disSubPrevious)
    }

    override fun unsubscribeOtherRoomVoice(otherCid: String, uids: List<Long>) {
        sdk?.unsubscribeOtherRoomVoice(otherCid, uids)
    }

    override fun unsubscribeOtherRoomVoice(otherCid: String) {
        sdk?.unsubscribeOtherRoomVoice(otherCid)
    }

    override fun unsubscribeAllOtherRoomVoice() {
        sdk?.unsubscribeAllOtherRoomVoice()
    }

    override fun initVideoEffectConfig(config: VideoEffectConfig?) {
        sdk?.initVideoEffectConfig(config)
    }

    override fun updateVideoEffect(effect: VideoEffect?) {
        sdk?.updateVideoEffect(effect)
    }

    /**
     * The elvis keeps an existing instance, so a second call does not replace the SDK object and
     * the context from the first call stays in use.
     */
    fun init(context: Context) {
        sdk = sdk ?: VoiceServiceImpl(context)
    }

    fun joinNonMultiRoom(channel: String, mineUid: Long, voiceCallBack: VoiceCallBack) {
    }

    /**
     * Example: while in "A", joining "A" reports success at once without touching the SDK, while
     * joining "B" first leaves "A", then joins "B". A null or empty channel never matches
     * isInRoom, so it takes the join branch.
     */
    override fun joinNonMultiRoom(channel: String?, mineUid: Long, ktvLiveType: IKtvLiveServiceExtend.VoiceType?, voiceCallBack: VoiceCallBack?) {
        if (FeatureLog.isLogLevelBlowInfo()) {
            FeatureLog.i(TAG, "joinNonMultiChannel uid: $mineUid, channel: $channel, ktvLiveType: $ktvLiveType")
        }
        when {
            isInRoom(channel) -> {
                if (FeatureLog.isLogLevelBlowInfo()) {
                    FeatureLog.i(TAG, "Already in channel with same voicetype")
                }
                // Only the channel is compared here; ktvLiveType is logged but plays no part in
                // the decision, and multiRoom keeps whatever value it had.
                voiceCallBack?.onJoinChannelSuccess(channel, mineUid, 0)
            }
            else -> {
                // When no room is joined, exitChannel only logs an error and changes nothing, so
                // this call does no harm on a first join.
                exitChannel(currentChannel)
                // Assigned before the SDK call so that voiceService-routed methods reach the SDK
                // for the new channel.
                voiceService = sdk
                voiceService?.joinNonMultiRoom(channel, mineUid, voiceCallBack)
                currentChannel = channel
                StatReporter.report()
            }
        }
    }

    /**
     * A channel that is not the current one, including null or empty, is only logged; the SDK is
     * not told and the state stays as it is.
     */
    override fun exitChannel(channel: String?) {
        if (FeatureLog.isLogLevelBlowInfo()) {
            FeatureLog.i(TAG, "exitChannel :$channel")
        }
        when {
            !isInRoom(channel) -> FeatureLog.e(TAG, "exitChannel $channel, but not in this room!")
            else -> {
                // The SDK exit runs before the fields are cleared, because once voiceService is
                // null there is no reference left to call it through.
                voiceService?.exitChannel(channel)
                voiceService = null
                currentChannel = null
                multiRoom = false
            }
        }
    }

    /**
     * Joins through the SDK's internal join path and marks the manager as in a multi room, which
     * unlocks the gated audio-mixing calls.
     */
    fun joinLiveRoom(myUid: Long, channel: String, voiceCallBack: VoiceCallBack, token: ByteArray?,
                     multiVideoChannel: Boolean, sceneId: Long, interceptVideo: Boolean) {
        if (FeatureLog.isLogLevelBlowInfo()) {
            FeatureLog.i(TAG, "joinLiveRoom uid: $myUid, channel: $channel" +
                    " multiVideoChannel:$multiVideoChannel")
        }
        when {
            // An empty channel returns before any state changes, so an existing room stays joined.
            TextUtils.isEmpty(channel) -> return
            // Example: in "A" and asked for "A", it returns without rejoining; asked for "B", it
            // leaves "A" first and then falls through to the join below.
            isInRoom() -> {
                when {
                    isInRoom(channel) -> {
                        if (FeatureLog.isLogLevelBlowInfo()) {
                            FeatureLog.i(TAG, "already in channel $channel")
                        }
                        return
                    }
                    else -> {
                        FeatureLog.w(TAG, "leave channel $currentChannel firstly!")
                        exitChannel(currentChannel)
                    }
                }
            }
        }
        // The state is set before the SDK call, so isInRoom(channel) is already true while the
        // join is in progress; isJoinChannelSuccess reports the SDK's own view instead.
        voiceService = sdk
        currentChannel = channel
        multiRoom = true
        sdk?.joinChannelInternal(myUid, channel, voiceCallBack, token, multiVideoChannel, sceneId, interceptVideo)
    }

    /**
     * Needs only a non-null voiceService, while disablePublishAudio also asks
     * voiceService.isInRoom().
     */
    override fun enablePublishAudio(audioSrc: Int) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "enablePublishAudio audioSrc:$audioSrc, service:$voiceService")
        }
        if (voiceService == null) {
            FeatureLog.e(TAG, "call enablePublishAudio but not in room!")
            return
        }
        voiceService!!.enablePublishAudio(audioSrc)
    }

    /**
     * Both checks must pass; if either fails, the call is logged and dropped.
     */
    fun disablePublishAudio(audioSrc: Int) {
        if (voiceService == null || !voiceService!!.isInRoom()) {
            FeatureLog.e(TAG, "call disablePublishAudio but not in room!")
            return
        }
        voiceService!!.disablePublishAudio(audioSrc)
    }

    /**
     * Out of a room both this and isAudioPublishDisabled return false, so the two cannot be read
     * as opposites there.
     */
    override fun isAudioPublishEnabled(audioSrc: Int): Boolean {
        return voiceService?.isAudioPublishEnabled(audioSrc) ?: false
    }

    fun isAudioPublishDisabled(audioSrc: Int): Boolean {
        return voiceService?.isAudioPublishDisabled(audioSrc) ?: false
    }

    fun isInRoom(): Boolean {
        return voiceService != null
    }

    /**
     * Example: with currentChannel "A" and a joined service, "A" gives true, while "B", null and
     * "" give false.
     */
    fun isInRoom(channel: String?): Boolean {
        return when {
            StringUtils.isEmpty(channel) -> false
            else -> voiceService != null && (channel == currentChannel)
        }
    }

    fun isInMultiRoom(): Boolean {
        return multiRoom
    }

    /**
     * Dropped silently when no room is joined.
     */
    fun updateToken(channel: String, token: ByteArray) {
        voiceService?.updateToken(channel, token)
    }

    /**
     * Needs only a joined room and is not gated by isInMultiRoom, unlike pause, resume, stop and
     * volume below.
     */
    fun startAudioMixing(filePath: String?, uri: String?, onAudioPlayCallback: IVoiceService.OnAudioPlayCallback?, enablePublish: Boolean) {
        voiceService?.startAudioMixing(filePath, uri, onAudioPlayCallback, enablePublish)
    }

    /**
     * Does nothing unless joinLiveRoom made this a multi room, even if mixing was started in
     * another room type.
     */
    fun pauseAudioMixing() {
        if (isInMultiRoom()) {
            voiceService?.pauseAudioMixing()
        }
    }

    fun resumeAudioMixing(enablePublish: Boolean) {
        if (isInMultiRoom()) {
            voiceService?.resumeAudioMixing(enablePublish)
        }
    }

    fun stopAudioMixing() {
        if (isInMultiRoom()) {
            voiceService?.stopAudioMixing()
        }
    }

    fun adjustAudioMixingVolume(volume: Int) {
        if (isInMultiRoom()) {
            voiceService?.adjustAudioMixingVolume(volume)
        }
    }

    /**
     * Both play-time getters return 0 when no room is joined.
     */
    fun getCurrentPlayerTimeMS() = voiceService?.getCurrentPlayerTimeMS() ?: 0L

    fun getTotalPlayTimeMS() = voiceService?.getTotalPlayTimeMS() ?: 0L

    fun enableAudioPlaySpectrum(enable: Boolean) {
        voiceService?.enableAudioPlaySpectrum(enable)
    }

    fun setMicVolume(volume: Int) {
        voiceService?.setMicVolume(volume)
    }

    fun muteRemoteAudioStream(uids: List<Long>, muted: Boolean) {
        voiceService?.muteRemoteAudioStream(uids, muted)
    }

    fun muteRemoteAudioStream(uid: Long?, muted: Boolean) {
        voiceService?.muteRemoteAudioStream(uid, muted)
    }

    fun muteAllRemoteAudioStreams(muted: Boolean) {
        voiceService?.muteAllRemoteAudioStreams(muted)
    }

    fun sendUserAppMsgData(msgData: ByteArray?, uid: Long, playerTs: Long): Int {
        // Reports -1 when no channel is joined.
        return voiceService?.sendUserAppMsgData(msgData, uid, playerTs) ?: -1
    }

    fun publishByMode(mode: Int) {
        voiceService?.publishByMode(mode)
    }

    fun setEnableReverb(enable: Boolean) {
        voiceService?.setEnableReverb(enable)
    }

    /**
     * These Int-returning effect setters return -1 when no room is joined and otherwise pass on
     * the service's result.
     */
    fun setReverbExParameter(param: ReverbExParameter): Int {
        return voiceService?.setReverbExParameter(param) ?: -1
    }

    fun setEnableEqualizer(enabled: Boolean) {
        voiceService?.setEnableEqualizer(enabled)
    }

    fun setEqGains(gains: IntArray?): Int {
        return voiceService?.setEqGains(gains) ?: -1
    }

    fun setEnableCompressor(enabled: Boolean) {
        voiceService?.setEnableCompressor(enabled)
    }

    fun setCompressorParam(param: CompressorParam?): Int {
        return voiceService?.setCompressorParam(param) ?: -1
    }

    fun setEnableLimiter(enabled: Boolean) {
        voiceService?.setEnableLimiter(enabled)
    }

    fun setLimiterParam(param: LimterParam?): Int {
        return voiceService?.setLimiterParam(param) ?: -1
    }

    fun setAudioEffect(effect: KtvAudioEffect) {
        voiceService?.setAudioEffect(effect)
    }

    fun enableCapturePcmDataCallBack(enable: Boolean, sampleRate: Int, channel: Int) {
        voiceService?.enableCapturePcmDataCallBack(enable, sampleRate, channel)
    }

    fun enableRenderPcmDataCallBack(enable: Boolean, sampleRate: Int, channel: Int) {
        voiceService?.enableRenderPcmDataCallBack(enable, sampleRate, channel)
    }

    /**
     * Returns null outside a room, whereas transPCM2AAC below goes through sdk and returns an
     * empty array when nothing comes back.
     */
    fun transformPcm2Acc(pcmData: ByteArray, sampleRate: Int, channel: Int): ByteArray? {
        return voiceService?.transformPcm2Acc(pcmData, sampleRate, channel)
    }

    fun enableMediaMode(enable: Boolean) {
        voiceService?.enableMediaMode(enable)
    }

    fun setSceneId(channelId: String?, sceneId: Long) {
      voiceService?.setSceneId(channelId, sceneId)
    }

    fun enableAIDenoise(enable: Boolean) {
        voiceService?.enableAIDenoise(enable)
    }

    /**
     * The statistics event is built and reported after the SDK call on every invocation, carrying
     * screen width and height plus the mode and codeRate given here.
     */
    fun startLive(previewView: View, useFront: Boolean, mode: Int, codeRate: Int) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("Voicemanager", "startLive previewView:$previewView, mo:$mode, code:$codeRate")
        }
        sdk?.startLive(previewView, useFront, mode, codeRate)
        val content = StatisContent()
        content.put("act","hagoperf")
        content.put("perftype","live_info")
        content.put("ifield",ResolutionUtils.getScreenWidth())
        content.put("ifieldtwo",ResolutionUtils.getScreenHeight())
        content.put("ifieldthree",mode)
        content.put("ifieldfour",codeRate)
        HiidoStatis.reportContent(content);
    }

    fun stopLive() {
        sdk?.stopLive()
    }

    fun startWatchLive(playView: View, roomOwnerUid: Long, @WatchCodeRateDefine codeRate: String, callback: OnNoMatchCodeRateCallback?) {
        sdk?.startWatchLive(playView, roomOwnerUid, codeRate, callback)
    }

    override fun stopWatchLive() {
        sdk?.stopWatchLive()
    }

    fun stopWatchLive(channelId: String?, anchorUid: Long) {
        sdk?.stopWatchLive(channelId, anchorUid)
    }

    fun registerVideoCallback(liveCallback: LiveCallback) {
        sdk?.registerVideoCallback(liveCallback)
    }

    fun registerVoiceCallback(voiceCallBack: VoiceCallBack) {
        sdk?.registerVoiceCallback(voiceCallBack)
    }

    fun pauseLive() {
        sdk?.pauseLive()
    }

    fun resumeLive() {
        sdk?.resumeLive()
    }

    /**
     * May return null; getRtcEngineEx wraps the same value in RtcEngineAdapter even when it is
     * null, so that method never returns null.
     */
    fun getRtcEngine(): IVoiceEngine? {
        return sdk?.getRtcEngine()
    }

    fun getRtcEngineEx(): IRtcEnginer {
        return RtcEngineAdapter(sdk?.getRtcEngine())
    }

    fun setMirrorMode(mirrorMode: Int) {
        sdk?.setMirrorMode(mirrorMode)
    }

    fun switchFrontCamera(useFront: Boolean) {
        sdk?.switchFrontCamera(useFront)
    }

    fun registerCameraPreviewCallback(previewCallback: ICameraPreviewCallback) {
        sdk?.registerCameraPreviewCallback(previewCallback)
    }

    fun unregisterCameraPreviewCallback(previewCallback: ICameraPreviewCallback) {
        sdk?.unregisterCameraPreviewCallback(previewCallback)
    }

    fun registerStartCameraPreviewCallback(previewCallback: ICameraPreviewCallback) {
        sdk?.registerStartCameraPreviewCallback(previewCallback)
    }

    fun unregisterStartCameraPreviewCallback(previewCallback: ICameraPreviewCallback) {
        sdk?.unregisterStartCameraPreviewCallback(previewCallback)
    }

    fun setVoiceChange(mode: Int) {
        sdk?.setVoiceChange(mode)
    }

    fun setSoundEffect(mode: Int) {
        sdk?.setSoundEffect(mode)
    }

    /**
     * The four audio-cache methods use AudioCacheService.INSTANCE keyed by roomId and work whether
     * or not a channel is joined.
     */
    fun cacheAudioData(roomId: String?, uid: Long?, audioData: ByteArray?, duration: Long) {
        AudioCacheService.INSTANCE.cacheAudioData(roomId, uid, audioData, duration)
    }

    fun clearAudioCache(roomId: String?) {
        AudioCacheService.INSTANCE.clearRoomCache(roomId)
    }

    fun getCachedUserAudio(roomId: String?, uid: Long, expiredTime: Long): ByteArray? {
        return AudioCacheService.INSTANCE.getCachedUserAudio(roomId, uid, expiredTime)
    }

    fun getRoomCachedAudio(roomId: String?, expiredTime: Long): java.util.HashMap<Long, ByteArray> {
        return AudioCacheService.INSTANCE.getRoomCachedAudio(roomId, expiredTime)
    }

    fun sendRoomNotify(content: String) {
        sdk?.sendRoomNotify(content)
    }

    fun reusePlay(playView: View, remoteUid: Long) {
        sdk?.reusePlay(playView, remoteUid)
    }

    /**
     * Each call creates a new wrapper; neither factory involves sdk or the room state.
     */
    fun createPreviewView(context: Context?): IThunderPreviewView {
        return PreviewViewWrapper(context)
    }

    fun createPlayerView(context: Context?): IThunderPlayerView {
        return PlayerViewWrapper(context)
    }

    /**
     * Both mirror getters return fixed constants and do not consult the SDK.
     */
    fun getVideoMirrorOpenValue(): Int {
        return 1
    }

    fun getVideoMirrorNormalValue(): Int {
        return 2
    }

    /**
     * Falls back to an empty array, so callers get a non-null result even if the SDK yields
     * nothing.
     */
    fun transPCM2AAC(pcmIn: ByteArray?, sampleRate: Int, channel: Int): ByteArray {
        return sdk?.transPCM2AAC(pcmIn, sampleRate, channel) ?: byteArrayOf()
    }

    fun registerLagCallback(onLagCallback: OnLagCallback) {
        sdk?.registerLagCallback(onLagCallback)
    }

    fun unRegisterLagCallback(onLagCallback: OnLagCallback) {
        sdk?.unRegisterLagCallback(onLagCallback)
    }

    fun handleSpanChannelWatch(subscribe: Boolean, virtualRoom: String, channelOwnerUid: Long) {
        sdk?.handleSpanChannelWatch(subscribe, virtualRoom, channelOwnerUid)
    }

    fun setAnchorLiveQualityLevel(qualityLevel: Int) {
        sdk?.setAnchorLiveQualityLevel(qualityLevel)
    }

    /**
     * Asks the SDK directly, so it can differ from isInRoom(), which reflects only this manager's
     * fields.
     */
    fun isJoinChannelSuccess(): Boolean {
        return sdk?.isJoinChannelSuccess() ?: false
    }

    fun prefetchStreamInfos(uid: Long, channelList: List<String>) {
        sdk?.prefetchStreamInfoList(uid, channelList);
    }

    /**
     * Same as prefetchStreamInfos under another name.
     */
    fun prefetchStremInfo(uid: Long, list: List<String>){
        prefetchStreamInfos(uid, list);
    }

    /**
     * Forwards to the SDK's updateChannelInfo with the same three arguments.
     */
    fun setSecneParam(channelId: String, sceneId: Long, roomMode: Int){
        sdk?.updateChannelInfo(channelId,sceneId, roomMode)
    }

    /**
     * Returns false when the SDK gives no result.
     */
    fun startAudioSaver(fileName: String, saverMode: Int, fileMode: Int): Boolean{
       return sdk?.startAudioSaver(fileName, saverMode, fileMode) ?: false
    }

    fun stopAudioSaver(): Boolean{
        return sdk?.stopAudioSaver() ?: false
    }

    fun setMiddlewareInfo(info: String) {
        sdk?.setMiddlewareInfo(info)
    }

    /**
     * Posted through TaskDispatcher, so the SDK call runs later and nothing has changed when this
     * method returns; the arguments are captured by the lambda until then.
     */
    fun initMultipleVideoContainer(viewGroup: FrameLayout, background: Bitmap?, handler: IMultiVideoEventHandler?, container: ViewGroup?, config: MultiVideoConfig) {
        TaskDispatcher.post {
            sdk?.initMultipleVideoContainer(viewGroup, background, handler, container, config)
        }
    }

    fun updateMultipleVideo(livingUsers: ArrayList<MicInfo>) {
        TaskDispatcher.post {
            sdk?.updateMultipleVideo(livingUsers)
        }
    }

    fun registerMultiVideoLayoutChangeListener(listener: OnVideoLayoutChangeListener, notifyWhenAdd: Boolean) {
        TaskDispatcher.post {
            sdk?.registerMultiVideoLayoutChangeListener(listener, notifyWhenAdd)
        }
    }

    fun unRegisterMultiVideoLayoutChangeListener(listener: OnVideoLayoutChangeListener) {
        TaskDispatcher.post {
            sdk?.unRegisterMultiVideoLayoutChangeListener(listener)
        }
    }

    fun startCameraPreview(previewView: View, useFront: Boolean) {
        TaskDispatcher.post {
            sdk?.startCameraPreview(previewView, useFront)
        }
    }

    fun stopCameraPreview() {
        TaskDispatcher.post {
            sdk?.stopCameraPreview()
        }
    }

    fun updateMultiMicStatus(micStatus: ArrayList<MicStatusBean>) {
        TaskDispatcher.post {
            sdk?.updateMultiMicStatus(micStatus)
        }
    }

    /**
     * Both view getters read the SDK directly without posting, so right after a posted call such
     * as initMultipleVideoContainer they may not yet reflect it.
     */
    fun getMultiLiveWatchView(): YYFrameLayout? {
        return sdk?.getMultiLiveWatchView()
    }

    fun getMultiVideoMicView(): YYFrameLayout? {
        return sdk?.getMultiVideoMicView()
    }

    fun updateMultiVideoMini(container: FrameLayout, mini: Boolean) {
        TaskDispatcher.post {
            sdk?.updateMultiVideoMini(container, mini)
        }
    }

    fun isTestAudienceWatchSource(): Boolean {
        return sdk?.isTestAudienceWatchSource() ?: false
    }

    fun stopMultiVideo() {
        TaskDispatcher.post {
            sdk?.stopMultiVideo()
        }
    }

    /**
     * The light-effect and mic-info calls run at once on the caller's thread, unlike the posted
     * multi-video calls above.
     */
    fun showLightEffectView(data: MultiVideoLightItemData) {
        sdk?.showLightEffectView(data)
    }

    fun closeLightEffectView() {
        sdk?.closeLightEffectView()
    }

    fun showUserInfoOnMic() {
        sdk?.showUserInfoOnMic()
    }

    fun hideUserInfoOnMic() {
        sdk?.hideUserInfoOnMic()
    }

    /**
     * For the audience role, audio publishing is enabled after the SDK call; enablePublishAudio
     * logs and does nothing if no room is joined.
     */
    fun startLinkVideo(role: LinkMicRoleEnum, sid: String?, otherUid: Long?, audiencePreviewView: View, oWatchListener: OnWatchStateListener?) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("VoiceManager", "startLinkVideo role:$role otherUid:$otherUid")
        }
        sdk?.startLinkVideo(role, sid, otherUid, audiencePreviewView, oWatchListener)
        if (role == LinkMicRoleEnum.LinkMicAudience) {
            enablePublishAudio(1)  //通麦观众自动订阅成主播的声音
        }
    }

    /**
     * Same audience rule as startLinkVideo, and likewise for the two switch methods below.
     */
    fun startLinkAudio(role: LinkMicRoleEnum, sid: String?, otherUid: Long?) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("VoiceManager", "startLinkAudio role:$role otherUid:$otherUid")
        }
        sdk?.startLinkAudio(role, sid, otherUid)
        if (role == LinkMicRoleEnum.LinkMicAudience) {
            enablePublishAudio(1)  //通麦观众自动订阅成主播的声音
        }
    }

    fun linkSwitchToVideo(role: LinkMicRoleEnum, sid: String?, otherUid: Long?, audiencePreviewView: View, oWatchListener: OnWatchStateListener?) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("VoiceManager", "linkSwitchToVideo role:$role otherUid:$otherUid")
        }
        sdk?.linkSwitchToVideo(role, sid, otherUid, audiencePreviewView, oWatchListener)
        if (role == LinkMicRoleEnum.LinkMicAudience) {
            enablePublishAudio(1)  //通麦观众自动订阅成主播的声音
        }
    }

    fun linkSwitchToAudio(role: LinkMicRoleEnum, sid: String?, otherUid: Long?) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("VoiceManager", "linkSwitchToAudio role:$role otherUid:$otherUid")
        }
        sdk?.linkSwitchToAudio(role, sid, otherUid)
        if (role == LinkMicRoleEnum.LinkMicAudience) {
            enablePublishAudio(1)  //通麦观众自动订阅成主播的声音
        }
    }

    /**
     * Reverses the audience publish step with disablePublishAudio(1), which also needs
     * voiceService.isInRoom() to be true before it acts.
     */
    fun hangupLinkMic(role: LinkMicRoleEnum, sid: String?, otherUid: Long?) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("VoiceManager", "hangupLinkMic role:$role otherUid:$otherUid")
        }
        sdk?.hangupLinkMic(role, sid, otherUid)
        if (role == LinkMicRoleEnum.LinkMicAudience) {
            disablePublishAudio(1)
        }
    }

    /**
     * Queries the SDK twice, once for the log and once for the result, and returns true when the
     * SDK gives null, unlike most boolean getters here, which default to false.
     */
    fun isAudienceWatch(channelId: String): Boolean {
        MLog.info("VoiceManager", "isAudienceWatch :" + sdk?.isAudienceWatch(channelId))
        return sdk?.isAudienceWatch(channelId) ?: true
    }

    fun isSelfLiving(): Boolean {
        return sdk?.isSelfLiving() ?: false
    }

    fun getLowerCodeRateFetcher(): IKtvVideoService.LowerCodeRateFetcher? {
        return sdk?.getLowerCodeRateFetcher()
    }

    fun setLowerCodeRateFetcher(fetcher: IKtvVideoService.LowerCodeRateFetcher?) {
        sdk?.setLowerCodeRateFetcher(fetcher)
    }

    fun registerRemoteVideoCallback(previewCallback: IRemoteVideoStatsCallback) {
        sdk?.registerRemoteVideoCallback(previewCallback)
    }

    fun unregisterRemoteVideoCallback(previewCallback: IRemoteVideoStatsCallback) {
        sdk?.unregisterRemoteVideoCallback(previewCallback)
    }

    fun registerLocalVideoCallback(localVideoCallback: ILocalVideoStatsCallback) {
        sdk?.registerLocalVideoCallback(localVideoCallback)
    }

    fun unregisterLocalVideoCallback(localVideoCallback: ILocalVideoStatsCallback) {
        sdk?.unregisterLocalVideoCallback(localVideoCallback)
    }

    fun switchBroadcast() {
        sdk?.switchBroadcast()
    }

    fun getStreamInfo(): LiveStreamBean? {
        return sdk?.getStreamInfo()
    }

    fun checkPushCdn(channelId: String?) {
        sdk?.checkPushCdn(channelId)
    }

    /**
     * Forwarded for the given cid without checking currentChannel.
     */
    fun muteAllRemoteAudioAndVideoStreams(cid: String, mute: Boolean) {
        sdk?.muteAllRemoteAudioAndVideoStreams(cid, mute)
    }


    /**
     * The only constructor, so the SDK object exists as soon as the manager is built.
     */
    constructor(env: Environment) {
        init(env.context)
    }

    /**
     * Only calls the interface's default; the channel, voiceService and sdk are left as they are.
     */
    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        /**
         * Log tag for most FeatureLog and MLog calls; several log lines above use their own
         * literal tag instead.
         */
        private const val TAG = "FTVoice"
    }
}
