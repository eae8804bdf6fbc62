/*
 * Exposes the voice and video service interfaces by forwarding calls to a VoiceEngineImpl that is
 * built asynchronously on the TaskDispatcher thread when the service is constructed. Most commands
 * are posted to that dispatcher. Queries, audio-effect setters, callback registration and
 * multi-video calls reach the engine directly on the caller's thread. Every forward goes through a
 * nullable engine reference, so a call that arrives before the engine exists is dropped, and a
 * query returns a fixed default instead. The link-mic methods choose engine actions by role and
 * report watch state to listeners on the main thread.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.thunder.livesdk.ThunderRtcConstant
import com.yy.appbase.callback.ICommonCallback
import com.yy.appbase.extensions.TAG
import com.yy.appbase.live.LiveCallback
import com.yy.appbase.unifyconfig.config.MultiVideoLightItemData
import com.yy.audioengine.AudioUtils
import com.yy.base.logger.MLog
import com.yy.base.memoryrecycle.views.YYFrameLayout
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.SdkVersionUtils
import com.yy.base.utils.StringUtils
import com.yy.base.utils.YYFileUtils
import com.yy.base.utils.filestorage.FileStorageUtils
import com.yy.hago.media.MediaEntity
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
import com.yy.voice.yyvoicemanager.TaskDispatcher
import java.io.File

/**
 * Implements two service interfaces over one engine. The only state it holds is the engine
 * reference; all other state lives in the engine.
 */
class VoiceServiceImpl(context: Context) : IKtvVideoService, IVoiceService {

    @Volatile
    private var engine: VoiceEngineImpl? = null
    init {
        // The constructor returns before the engine exists. Any call, posted or direct, that runs
        // before this task finds engine null and does nothing.
        TaskDispatcher.post {
            engine = VoiceEngineImpl(context)
        }
    }

    override fun stopSendMediaExtraInfo(bizCode: Int) {
        TaskDispatcher.post {
            engine?.stopSendMediaExtraInfo(bizCode)
        }
    }

    override fun startSendMediaExtraInfo(data: MediaEntity) {
        TaskDispatcher.post {
            engine?.startSendMediaExtraInfo(data)
        }
    }

    override fun registerMediaExtraInfoReceiver(
        bizCode: Int,
        listener: OnRecvMediaExtraInfoListener
    ) {
        // A listener registered before the engine exists is dropped, not queued for later.
        TaskDispatcher.post {
            engine?.registerMediaExtraInfoReceiver(bizCode, listener)
        }
    }

    override fun unRegisterMediaExtraInfoReceiver(
        bizCode: Int,
        listener: OnRecvMediaExtraInfoListener
    ) {
        // runOnEngine posts exactly as TaskDispatcher.post does, so this behaves like the posted
        // calls around it.
        runOnEngine {
            engine?.unRegisterMediaExtraInfoReceiver(bizCode, listener)
        }
    }

    override fun updateUserSpeaking(volumes: HashMap<Long, Int>) {
        // The lambda captures the map by reference, so any change the caller makes to it before
        // the task runs is what the engine sees.
        TaskDispatcher.post { engine?.updateUserSpeaking(volumes) }
    }


    override fun watchOtherAnchorVideo(
        channelId: String?,
        anchorUid: Long?,
        container: ViewGroup?,
        isSelfRoomOwner: Boolean,
        subscribe: Boolean,
        listener: OnWatchStateListener?
    ) {
        TaskDispatcher.post {
            // The link-mic methods below also call this from inside their own dispatcher task.
            // That posts a second task, so the watch starts only after the calling task has
            // finished.
            engine?.watchOtherAnchorVideo(channelId, anchorUid, container, isSelfRoomOwner, subscribe, listener)
        }
    }

    override fun unWatchOtherAnchorVideo(channelId: String?, anchorUid: Long?, isSelfRoomOwner: Boolean) {
        TaskDispatcher.post {
            engine?.unWatchOtherAnchorVideo(channelId, anchorUid, isSelfRoomOwner)
        }
    }

    override fun useMask(mask: MaskInfo?, callback: ICommonCallback<Boolean>?) {
        TaskDispatcher.post {
            engine?.useMask(mask, callback)
        }
    }

    override fun userArGift(path: String, callback: ICommonCallback<String>?) {
        TaskDispatcher.post {
            engine?.userArGift(path, callback)
        }
    }

    override fun audienceCheckWatchLinkValid(
        channelId: String?,
        anchorUid: Long?,
        otherCid: String?,
        otherUid: Long?,
        callback: ICommonCallback<Boolean>?
    ) {
        TaskDispatcher.post {
            engine?.audienceCheckWatchLinkValid(channelId, anchorUid, otherCid, otherUid, callback)
        }
    }

    override fun bizStopLinkMic() {
        TaskDispatcher.post {
            engine?.bizStopLinkMic()
        }
    }

    override fun interceptVideo(interceptVideo:Boolean) {
        // Unlike the calls around it, this runs on the caller's thread. If the engine does not
        // exist yet, the flag is lost rather than applied later.
        engine?.interceptVideo(interceptVideo)
    }

    override fun listenLineStreamInfos() {
        TaskDispatcher.post {
            engine?.listenLineStreamInfos()
        }
    }

    override fun changeShowVideo(show: Boolean) {
        TaskDispatcher.post {
            engine?.changeShowVideo(show)
        }
    }

    override fun changeWatchLiveCodeRate(
            codeRate: String,
            callback: OnNoMatchCodeRateCallback
    ) {
        TaskDispatcher.post {
            engine?.changeWatchLiveCodeRate(codeRate, callback)
        }
    }

    override fun registerLiveQualityNotify(listener: OnLiveQualityListener?) {
        TaskDispatcher.post {
            engine?.registerLiveQualityNotify(listener)
        }
    }

    override fun unRegisterLiveQualityNotify(listener: OnLiveQualityListener?) {
        TaskDispatcher.post {
            engine?.unRegisterLiveQualityNotify(listener)
        }
    }

    override fun deInitVideoEffect() {
        TaskDispatcher.post {
            engine?.deInitVideoEffect()
        }
    }

    override fun subscribeOtherRoomVoice(
        otherCid: String,
        uids: List<Long>,
        disSubPrevious: Boolean
    ) {
        TaskDispatcher.post {
            engine?.subscribeOtherRoomVoice(otherCid, uids, disSubPrevious)
        }
    }

    override fun unsubscribeOtherRoomVoice(otherCid: String, uids: List<Long>) {
        TaskDispatcher.post {
            engine?.unsubscribeOtherRoomVoice(otherCid, uids)
        }
    }

    override fun unsubscribeOtherRoomVoice(otherCid: String) {
        TaskDispatcher.post {
            engine?.unsubscribeOtherRoomVoice(otherCid)
        }
    }

    override fun unsubscribeAllOtherRoomVoice() {
        TaskDispatcher.post {
            engine?.unsubscribeAllOtherRoomVoice()
        }
    }

    override fun initVideoEffectConfig(config: VideoEffectConfig?) {
        TaskDispatcher.post {
            // The null check runs inside the task. A null config is only logged as an error, and
            // the engine is not touched.
            if (config != null) {
                if(MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "initVideoEffectConfig")
                }
                engine?.initVideoEffectConfig(config)
            }  else {
                MLog.error(TAG, "initVideoEffectConfig config is null")
            }
        }
    }

    override fun updateVideoEffect(effect: VideoEffect?) {
        TaskDispatcher.post {
            // A null effect is ignored without any log.
            if (effect!= null) {
                engine?.updateVideoEffect(effect)
            }
        }
    }

    /**
     * Does nothing. The engine is already being created by the constructor, so the context passed
     * here is not used.
     */
    override fun init(context: Context?) {

    }

    override fun joinNonMultiRoom(channel: String, uid: Long, voiceCallBack: VoiceCallBack) {
        TaskDispatcher.post {
            engine?.joinNonMultiRoom(channel, uid, voiceCallBack)
        }
    }

    override fun exitChannel(channel: String?) {
        TaskDispatcher.post {
            engine?.exitChannel(channel)
        }
    }

    fun joinChannelInternal(
        uid: Long,
        channel: String,
        voiceCallBack: VoiceCallBack,
        token: ByteArray?,
        multiVideoChannel: Boolean,
        sceneId: Long,
        interceptVideo: Boolean
    ) {
        TaskDispatcher.post {
            engine?.joinChannelInternal(uid, channel, voiceCallBack, token, multiVideoChannel, sceneId, interceptVideo)
        }
    }

    override fun isAudioPublishEnabled(audioSrc: Int): Boolean {
        // Answered synchronously on the caller's thread. Before the engine exists this is false,
        // and so is isAudioPublishDisabled, so both can read false at once.
        return engine?.isAudioPublishEnabled(audioSrc) ?: false
    }

    override fun isAudioPublishDisabled(audioSrc: Int): Boolean {
        return engine?.isAudioPublishDisabled(audioSrc) ?: false
    }

    /**
     * False both before the engine exists and when the engine reports no room.
     */
    override fun isInRoom(): Boolean {
        return engine?.isInRoom() ?: false
    }

    override fun enablePublishAudio(audioSrc: Int) {
        TaskDispatcher.post {
            engine?.enablePublishAudio(audioSrc)
        }
    }

    override fun disablePublishAudio(audioSrc: Int) {
        TaskDispatcher.post {
            engine?.disablePublishAudio(audioSrc)
        }
    }

    override fun isInRoom(channel: String?): Boolean {
        return engine?.isInRoom(channel) ?: false
    }

    override fun updateToken(channel: String, token: ByteArray) {
        TaskDispatcher.post {
            engine?.updateToken(channel, token)
        }
    }

    override fun startAudioMixing(
        path: String?,
        uri: String?,
        callback: IVoiceService.OnAudioPlayCallback?,
        enablePublish: Boolean
    ) {
        TaskDispatcher.post {
            // Both conditions are needed for the copy path: a non-empty uri and scoped storage.
            // Otherwise the uri is ignored and path is used as given.
            if (StringUtils.isNotEmpty(uri) && SdkVersionUtils.hasScopedStorage()) {
                // With scoped storage the content uri is copied into the music cache before playing
                try {
                    // The file name is the text after the last '/', e.g. "a/b/song.mp3" gives
                    // "song.mp3", and a path with no '/' is used whole. A null path makes list
                    // null, so the let block never runs and nothing plays.
                    val list = path?.split("/")
                    list?.get(list.size - 1)?.let { fileName ->
                        val file = File(
                            FileStorageUtils.getInstance().getExternalCacheDir("music"),
                            fileName
                        )
                        // The cache is keyed only by file name. An existing cached file with the
                        // same name is played as it is, even if it came from a different uri, and
                        // it is not refreshed.
                        if (!file.exists()) {
                            YYFileUtils.copyFileFromUri(Uri.parse(uri), file.absolutePath)

                        }
                        engine?.startAudioMixing(file.absolutePath, callback, enablePublish)
                    }

                } catch (e: Exception) {
                    // A failure in parsing, copying or starting playback ends here with only a
                    // log. The engine is not asked to play, and callback is not called.
                    MLog.error("YYVoiceImpl", e.message)
                }
            } else {
                // Path goes to the engine unchanged here, including null.
                engine?.startAudioMixing(path, callback, enablePublish)
            }

        }
    }

    override fun pauseAudioMixing() {
        TaskDispatcher.post {
            engine?.pauseAudioMixing()
        }
    }

    override fun resumeAudioMixing(enablePublish: Boolean) {
        TaskDispatcher.post {
            engine?.resumeAudioMixing(enablePublish)
        }
    }

    override fun stopAudioMixing() {
        TaskDispatcher.post {
            engine?.stopAudioMixing()
        }
    }

    override fun adjustAudioMixingVolume(volume: Int) {
        TaskDispatcher.post {
            engine?.adjustAudioMixingVolume(volume)
        }
    }

    override fun getCurrentPlayerTimeMS(): Long {
        // 0 before the engine exists, the same value as a position at the very start.
        return engine?.getCurrentPlayerTimeMS() ?: 0L
    }

    override fun getTotalPlayTimeMS(): Long {
        return engine?.getTotalPlayTimeMS() ?: 0L
    }

    override fun enableAudioPlaySpectrum(enable: Boolean) {
        runOnEngine {
            engine?.enableAudioPlaySpectrum(enable)
        }
    }

    override fun setMicVolume(volume: Int) {
        // Applied on the caller's thread. It is lost if the engine is not created yet.
        engine?.setMicVolume(volume)
    }

    override fun muteRemoteAudioStream(uids: List<Long?>, mute: Boolean) {
        TaskDispatcher.post {
            engine?.muteRemoteAudioStream(uids, mute)
        }
    }

    /**
     * Not part of either interface. It is the posting target for the nullable overload below.
     */
    fun muteRemoteUid(uid: Long, mute: Boolean) {
        TaskDispatcher.post {
            engine?.muteRemoteUid(uid, mute)
        }
    }

    override fun muteRemoteAudioStream(uid: Long?, mute: Boolean) {
        // A null uid throws NullPointerException on the caller's thread, before anything is
        // posted.
        muteRemoteUid(uid!!, mute)
    }

    override fun muteAllRemoteAudioStreams(mute: Boolean) {
        TaskDispatcher.post {
            engine?.muteAllRemoteAudioStreams(mute)
        }
    }

    /**
     * Synchronous. Gives -1 when there is no engine.
     */
    override fun sendUserAppMsgData(msgData: ByteArray?, uid: Long, playerTs: Long): Int {
        return engine?.sendUserAppMsgData(msgData, uid, playerTs) ?: -1
    }

    override fun publishByMode(mode: Int) {
        // Direct call. A mode sent before the engine exists is dropped.
        engine?.publishByMode(mode)
    }

    override fun setEnableReverb(enable: Boolean) {
        // The reverb, equalizer, compressor, limiter and effect setters below all run on the
        // caller's thread without posting.
        engine?.setEnableReverb(enable)
    }

    override fun setReverbExParameter(param: ReverbExParameter): Int {
        // Copies the parameters field by field into the SDK's own ReverbExParameter. A field not
        // copied here keeps whatever the freshly built SDK object holds. The result is -1 when
        // there is no engine.
        val voiceParam = ThunderRtcConstant.ReverbExParameter()
        voiceParam.mRoomSize = param.mRoomSize
        voiceParam.mPreDelay = param.mPreDelay
        voiceParam.mReverberance = param.mReverberance
        voiceParam.mHfDamping = param.mHfDamping
        voiceParam.mToneLow = param.mToneLow
        voiceParam.mToneHigh = param.mToneHigh
        voiceParam.mWetGain = param.mWetGain
        voiceParam.mDryGain = param.mDryGain
        voiceParam.mStereoWidth = param.mStereoWidth
        return engine?.setReverbExParameter(voiceParam) ?: -1
    }

    override fun setEnableEqualizer(enabled: Boolean) {
        engine?.setEnableEqualizer(enabled)
    }

    override fun setEqGains(gains: IntArray): Int {
        // The gains array is handed over as is, with no size or range check here. The result is -1
        // when there is no engine.
        return engine?.setEqGains(gains) ?: -1
    }

    override fun setEnableCompressor(enabled: Boolean) {
        engine?.setEnableCompressor(enabled)
    }

    override fun setCompressorParam(param: CompressorParam): Int {
        // Same field-by-field copy into the SDK type as the reverb setter. It returns -1 before
        // the engine exists.
        val voiceParam = ThunderRtcConstant.CompressorParam()
        voiceParam.mAttackTime = param.mAttackTime
        voiceParam.mKnee = param.mKnee
        voiceParam.mMakeupGain = param.mMakeupGain
        voiceParam.mRatio = param.mRatio
        voiceParam.mReleaseTime = param.mReleaseTime
        voiceParam.mThreshold = param.mThreshold
        return engine?.setCompressorParam(voiceParam) ?: -1
    }

    override fun setEnableLimiter(enabled: Boolean) {
        engine?.setEnableLimiter(enabled)
    }

    override fun setLimiterParam(param: LimterParam): Int {
        // Copies all nine limiter fields into the SDK's LimterParam. It returns -1 when there is
        // no engine.
        val voiceParam = ThunderRtcConstant.LimterParam()
        voiceParam.fAttack = param.fAttack
        voiceParam.fCeiling = param.fCeiling
        voiceParam.fLookahead = param.fLookahead
        voiceParam.fLookaheadRatio = param.fLookaheadRatio
        voiceParam.fPreGain = param.fPreGain
        voiceParam.fRMS = param.fRMS
        voiceParam.fRelease = param.fRelease
        voiceParam.fStLink = param.fStLink
        voiceParam.fThreshold = param.fThreshold
        return engine?.setLimiterParam(voiceParam) ?: -1
    }

    override fun setAudioEffect(effect: KtvAudioEffect) {
        engine?.setAudioEffect(effect)
    }

    override fun enableCapturePcmDataCallBack(enable: Boolean, sampleRate: Int, channel: Int) {
        // The capture and render PCM callbacks are switched on the caller's thread. Before the
        // engine exists the request is lost.
        engine?.enableCapturePcmDataCallBack(enable, sampleRate, channel)
    }

    override fun enableRenderPcmDataCallBack(enable: Boolean, sampleRate: Int, channel: Int) {
        engine?.enableRenderPcmDataCallBack(enable, sampleRate, channel)
    }

    override fun transformPcm2Acc(
        pcmData: ByteArray?,
        sampleRate: Int,
        channel: Int
    ): ByteArray? {
        // A pure conversion through AudioUtils, run synchronously on the caller's thread. It needs
        // no engine, so it works even before the engine exists. transPCM2AAC below makes the same
        // call.
        return AudioUtils.transPCM2AAC(pcmData, sampleRate, channel)
    }

    override fun enableMediaMode(enable: Boolean) {
        runOnEngine {
            engine?.enableMediaMode(enable)
        }
    }

    override fun setSceneId(channelId: String?, sceneId: Long) {
        TaskDispatcher.post {
            engine?.setSceneId(channelId, sceneId)
        }

    }

    override fun enableAIDenoise(enable: Boolean) {
        runOnEngine {
            engine?.enableAIDenoise(enable)
        }
    }

    override fun startLive(
            previewView: View,
            useFront: Boolean,
            mode: Int,
            codeRate: Int
    ) {
        // Logged once on the caller's thread and again inside the task. The pair shows when the
        // request was made and when it actually ran.
        if(MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "startLive previewView")
        }
        runOnEngine {
            if(MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "startLiveInner previewView")
            }
            engine?.startLiveInner(previewView, useFront, mode, codeRate, true)
        }
    }

    override fun stopLive() {
        runOnEngine {
            engine?.stopLive()
        }
    }

    override fun startWatchLive(
            playView: View,
            roomOwnerUid: Long,
            @WatchCodeRateDefine codeRate: String,
            callback: OnNoMatchCodeRateCallback?
    ) {
        runOnEngine {
            engine?.startWatchLive(playView, roomOwnerUid, codeRate, callback)
        }
    }

    override fun stopWatchLive() {
        // Forwards a null channel and a uid of 0 to the two-argument form.
        stopWatchLive(null, 0L)
    }

    override fun stopWatchLive(channelId: String?, anchorUid: Long) {
        runOnEngine {
            engine?.stopWatchLive(channelId, anchorUid)
        }
    }

    override fun registerVideoCallback(liveCallback: LiveCallback) {
        // Registration happens on the caller's thread. A callback registered before the engine
        // exists is not kept anywhere, so it never fires.
        engine?.registerVideoCallback(liveCallback)
    }

    override fun registerVoiceCallback(voiceCallBack: VoiceCallBack) {
        engine?.registerVoiceCallback(voiceCallBack)
    }

    override fun pauseLive() {
        // Pause and resume are not posted. They act on the engine immediately from the caller's
        // thread.
        engine?.pauseLive()
    }

    override fun resumeLive() {
        engine?.resumeLive()
    }

    override fun getRtcEngine(): IVoiceEngine? {
        // Null both before the engine exists and when the engine has no RTC engine.
        return engine?.getRtcEngine()
    }

    override fun getRtcEngineEx(): IRtcEnginer {
        // Returns a new adapter on every call, even when the engine or its RTC engine is null. The
        // adapter gets the RTC engine as it is at this moment.
        return RtcEngineAdapter(engine?.getRtcEngine())
    }

    override fun setMirrorMode(mirrorMode: Int) {
        runOnEngine {
            engine?.setMirrorMode(mirrorMode)
        }
    }

    override fun switchFrontCamera(useFront: Boolean) {
        runOnEngine {
            engine?.switchFrontCamera(useFront)
        }
    }

    override fun registerCameraPreviewCallback(previewCallback: ICameraPreviewCallback) {
        // The camera preview callbacks below are registered and unregistered directly, without
        // posting.
        engine?.registerCameraPreviewCallback(previewCallback)
    }

    override fun unregisterCameraPreviewCallback(previewCallback: ICameraPreviewCallback) {
        engine?.unregisterCameraPreviewCallback(previewCallback)
    }

    override fun registerStartCameraPreviewCallback(previewCallback: ICameraPreviewCallback) {
        engine?.registerStartCameraPreviewCallback(previewCallback)
    }

    override fun unregisterStartCameraPreviewCallback(previewCallback: ICameraPreviewCallback) {
        engine?.unregisterStartCameraPreviewCallback(previewCallback)
    }

    override fun sendRoomNotify(content: String) {
        // Posted, unlike the voice-change and sound-effect setters that follow, which run on the
        // caller's thread.
        TaskDispatcher.post { engine?.sendRoomNotify(content) }
    }

    override fun setVoiceChange(mode: Int) {
        engine?.setVoiceChange(mode)
    }

    override fun setSoundEffect(mode: Int) {
        engine?.setSoundEffect(mode)
    }

    override fun reusePlay(playView: View, remoteUid: Long) {
        runOnEngine {
            engine?.reusePlay(playView, remoteUid)
        }
    }

    override fun getVideoMirrorOpenValue():Int {
        // A fixed value that does not depend on the engine. getVideoMirrorNormalValue gives 2.
        return 1
    }

    override fun getVideoMirrorNormalValue():Int {
        return 2
    }

    override fun createPreviewView(context: Context?): IThunderPreviewView {
        // Builds a new wrapper on each call from the given context. No engine is involved, so this
        // works before the engine exists.
        return PreviewViewWrapper(context)
    }

    override fun createPlayerView(context: Context?): IThunderPlayerView {
        return PlayerViewWrapper(context)
    }

    override fun transPCM2AAC(
        pcmIn: ByteArray?,
        sampleRate: Int,
        channel: Int
    ): ByteArray {
        // Same conversion as transformPcm2Acc, but declared with a non-null return type.
        return AudioUtils.transPCM2AAC(pcmIn, sampleRate, channel)
    }

    override fun registerLagCallback(onLagCallback: OnLagCallback) {
        runOnEngine {
            engine?.registerLagCallback(onLagCallback)
        }
    }

    override fun unRegisterLagCallback(onLagCallback: OnLagCallback) {
        runOnEngine {
            engine?.unRegisterLagCallback(onLagCallback)
        }
    }

    override fun handleSpanChannelWatch(subscribe: Boolean, virtualRoom: String, channelOwnerUid: Long) {
        runOnEngine {
            engine?.handleSpanChannelWatch(subscribe, virtualRoom, channelOwnerUid)
        }
    }

    override fun setAnchorLiveQualityLevel(qualityLevel: Int) {
        runOnEngine {
            engine?.setAnchorLiveQualityLevel(qualityLevel)
        }
    }

    override fun isJoinChannelSuccess(): Boolean {
        return engine?.isJoinChannelSuccess() ?: false
    }

    // Runs the block on the voice task thread
    private fun runOnEngine(function: () -> Unit) {
        TaskDispatcher.post(function)
    }

    fun prefetchStreamInfoList(uid: Long, channelList: List<String>) {
        TaskDispatcher.post {
            engine?.prefetchStreamInfoList(uid, channelList)
        }
    }

    override fun prefetchStremInfo(uid: Long?, list: List<String>) {
        // A null uid throws NullPointerException on the caller's thread before the prefetch is
        // posted.
        prefetchStreamInfoList(uid!!, list)
    }

    fun updateChannelInfo(channelId: String, sceneId: Long, roomMode: Int) {
        TaskDispatcher.post {
            engine?.updateChannelInfo(channelId, sceneId, roomMode)
        }
    }

    override fun startAudioSaver(
        fileName: String,
        saverMode: Int,
        fileMode: Int
    ): Boolean {
        // Synchronous. False means either that the engine refused or that there is no engine yet.
        return engine?.startAudioSaver(fileName, saverMode, fileMode) ?: false
    }

    override fun stopAudioSaver(): Boolean {
        return engine?.stopAudioSaver() ?: false
    }

    override fun setMiddlewareInfo(info: String) {
        engine?.setMiddlewareInfo(info)
    }

    override fun initMultipleVideoContainer(
        viewGroup: FrameLayout,
        bgBitmap: Bitmap?,
        eventHandler: IMultiVideoEventHandler?,
        micContainer: ViewGroup?,
        config: MultiVideoConfig
    ) {
        // The multi-video calls from here to hideUserInfoOnMic all run on the caller's thread.
        // Before the engine exists they do nothing, and the view getters return null.
        engine?.initMultipleVideoContainer(viewGroup, bgBitmap, eventHandler, micContainer, config)
    }

    override fun updateMultipleVideo(livingUsers: ArrayList<MicInfo>) {
        engine?.updateMultipleVideo(livingUsers)
    }

    override fun registerMultiVideoLayoutChangeListener(listener: OnVideoLayoutChangeListener, notifyWhenAdd: Boolean) {
        engine?.registerMultiVideoLayoutChangeListener(listener, notifyWhenAdd)
    }

    override fun unRegisterMultiVideoLayoutChangeListener(listener: OnVideoLayoutChangeListener) {
        engine?.unRegisterMultiVideoLayoutChangeListener(listener)
    }

    override fun startCameraPreview(previewView: View, useFront: Boolean) {
        engine?.startCameraPreview(previewView, useFront)
    }

    override fun stopCameraPreview() {
        engine?.stopCameraPreview()
    }

    override fun updateMultiMicStatus(micStatus: ArrayList<MicStatusBean>) {
        engine?.updateMultiMicStatus(micStatus)
    }

    override fun getMultiLiveWatchView(): YYFrameLayout? {
        return engine?.getMultiLiveWatchView()
    }

    override fun getMultiVideoMicView(): YYFrameLayout? {
        return engine?.getMultiVideoMicView()
    }

    override fun updateMultiVideoMini(container: FrameLayout, mini: Boolean) {
        engine?.updateMultiVideoMini(container, mini)
    }

    override fun isTestAudienceWatchSource(): Boolean {
        // False when there is no engine.
        return engine?.isTestAudienceWatchSource() ?: false
    }

    override fun stopMultiVideo() {
        engine?.stopMultiVideo()
    }

    override fun showLightEffectView(data: MultiVideoLightItemData) {
        engine?.showLightEffectView(data)
    }

    override fun closeLightEffectView() {
        engine?.closeLightEffectView()
    }

    override fun showUserInfoOnMic() {
        engine?.showUserInfoOnMic()
    }

    override fun hideUserInfoOnMic() {
        engine?.hideUserInfoOnMic()
    }

    /**
     * Role decides the action. An Anchor watches the other anchor as room owner, unsubscribed. An
     * Audience falls back to a source watch only when needed. A LinkMicAudience only stores the
     * preview view.
     */
    override fun startLinkVideo(
        role: LinkMicRoleEnum,
        cid: String?,
        uid: Long?,
        audiencePreviewView: View,
        listener: OnWatchStateListener?
    ) {
        // Logged on the caller's thread. The role handling itself runs later, in one dispatcher
        // task.
        if(MLog.isLogLevelBlowInfo()) {
            MLog.info("YYVoiceImpl", "startLinkVideo role:" + role)
        }
        // The engine queries and the actions chosen from them run inside this single task, so the
        // checks and the calls that follow them happen in one pass.
        TaskDispatcher.post {
            when (role) {
                LinkMicRoleEnum.Anchor -> {
                    // The cast to ViewGroup happens inside the task. A view that is not a
                    // ViewGroup throws ClassCastException on the dispatcher thread, not at the
                    // caller.
                    watchOtherAnchorVideo(
                        cid,
                        uid,
                        audiencePreviewView as ViewGroup,
                        true,
                        false,
                        listener
                    )
                }
                LinkMicRoleEnum.Audience -> {
                    // The listener is stored on the engine before the watch state is checked, and
                    // it is also passed on to the notifications below.
                    engine?.setWatchStateListener(listener)
                    val isAudienceWatch = engine?.isAudienceWatch(cid ?: "")
                    // isAudienceWatch is asked twice. This branch needs a non-null first answer
                    // and a true second answer. With no engine both answers are null, so control
                    // falls through to the else branch.
                    if (isAudienceWatch != null && engine?.isAudienceWatch(cid ?: "") == true) {
                        notifyWatchState(true, listener)
                    } else {
                        // A source watch is started only when the engine positively says false.
                        // Otherwise the source watch is already on (or there is no engine): false.
                        if (engine?.isAudienceSourceWatch(cid ?: "") == false) {
                            if(MLog.isLogLevelBlowInfo()) {
                                MLog.info("YYVoiceImpl", "startLinkVideo  Audience source watch")
                            }
                            // Watches as a non-owner (false) without subscribing (false). Through
                            // the method above, this becomes one more posted task.
                            watchOtherAnchorVideo(
                                cid,
                                uid,
                                audiencePreviewView as ViewGroup,
                                false,
                                false,
                                listener
                            )
                            // The listener hears false at once, before the posted watch task has
                            // run.
                            notifyWatchState(false, listener)
                        } else {
                            notifyWatchState(false, listener)
                        }
                    }
                }
                LinkMicRoleEnum.LinkMicAudience -> {
                    // For this role the listener is neither stored nor called, and cid and uid are
                    // not used.
                    engine?.setAudiencePreviewView(audiencePreviewView)
                }
            }
        }
    }

    override fun startLinkAudio(role: LinkMicRoleEnum, cid: String?, uid: Long?) {
        if(MLog.isLogLevelBlowInfo()) {
            MLog.info("YYVoiceImpl", "startLinkAudio role:" + role)
        }
        TaskDispatcher.post {
            when (role) {
                // Both roles clear the stored watch listener before the link mic starts. A null
                // cid is sent as an empty string, while uid may still be null.
                LinkMicRoleEnum.Anchor, LinkMicRoleEnum.Audience -> {
                    engine?.setWatchStateListener(null)
                    engine?.startLinkMic(role, cid ?: "", uid)
                }
                LinkMicRoleEnum.LinkMicAudience -> {
                    // cid and uid are not used for this role.
                    engine?.leaveLinkMicAudio()
                }
            }
        }
    }

    override fun linkSwitchToAudio(role: LinkMicRoleEnum, cid: String?, uid: Long?) {
        if(MLog.isLogLevelBlowInfo()) {
            MLog.info("YYVoiceImpl", "linkSwitchToAudio role:" + role)
        }
        TaskDispatcher.post {
            when (role) {
                LinkMicRoleEnum.Anchor -> {
                    // The anchor switches to audio by uid alone. cid is not used for this role.
                    engine?.switchAnchorToAudio(uid)
                }
                LinkMicRoleEnum.LinkMicAudience -> {
                    // Stops this user's own live. cid and uid are not used.
                    engine?.stopLive()
                }
                LinkMicRoleEnum.Audience -> {
                    engine?.setWatchStateListener(null)
                    // The watch listener is cleared before the switch, matching startLinkAudio for
                    // this role.
                    engine?.switchLinkMicToAudio(uid, cid ?: "")
                }
            }
        }
    }

    override fun linkSwitchToVideo(
        role: LinkMicRoleEnum,
        cid: String?,
        uid: Long?,
        audiencePreviewView: View,
        listener: OnWatchStateListener?
    ) {
        if(MLog.isLogLevelBlowInfo()) {
            MLog.info("YYVoiceImpl", "linkSwitchToVideo role:" + role)
        }
        // This follows startLinkVideo, except for the Audience role. That role has no source-watch
        // check here, so whenever an audience watch is not reported, the source watch is started.
        TaskDispatcher.post {
            when (role) {
                LinkMicRoleEnum.Anchor -> {
                    watchOtherAnchorVideo(
                        cid,
                        uid,
                        audiencePreviewView as ViewGroup,
                        true,
                        false,
                        listener
                    )
                }
                LinkMicRoleEnum.Audience -> {
                    engine?.setWatchStateListener(listener)
                    val isAudienceWatch = engine?.isAudienceWatch(cid ?: "")
                    // True only when both calls return true. A null answer (no engine) or false
                    // from either call leads to the else branch. With no engine, the else branch
                    // posts a watch that does nothing and still reports false.
                    if (isAudienceWatch != null && engine?.isAudienceWatch(
                            cid ?: ""
                        ) != false
                    ) {
                        notifyWatchState(true, listener)
                    } else {
                        if(MLog.isLogLevelBlowInfo()) {
                            MLog.info("YYVoiceImpl", "linkSwitchToVideo  Audience source watch")
                        }
                        // Same non-owner, unsubscribed watch as in startLinkVideo. It is again
                        // posted as a separate task.
                        watchOtherAnchorVideo(
                            cid,
                            uid,
                            audiencePreviewView as ViewGroup,
                            false,
                            false,
                            listener
                        )
                        // Reported as not watching right away, before the posted watch has run.
                        notifyWatchState(false, listener)
                    }
                }
                LinkMicRoleEnum.LinkMicAudience -> {
                    engine?.setAudiencePreviewView(audiencePreviewView)
                }
            }
        }
    }

    override fun hangupLinkMic(role: LinkMicRoleEnum, cid: String?, uid: Long?) {
        if(MLog.isLogLevelBlowInfo()) {
            MLog.info("YYVoiceImpl", "hangupLinkMic role:" + role + " otherUid:" + uid)
        }
        TaskDispatcher.post {
            when (role) {
                LinkMicRoleEnum.Anchor -> {
                    // An Anchor stops the watch as the room owner (true), while an Audience
                    // passes false. Either way the watch stops before the link-mic role is
                    // stopped.
                    engine?.unWatchOtherAnchorVideo(cid, uid, true)
                    engine?.stopLinkMicRole(role, uid, cid ?: "")
                }
                LinkMicRoleEnum.Audience -> {
                    // The audience clears the stored listener first. It then stops the watch as a
                    // non-owner and only afterwards stops its link-mic role.
                    engine?.setWatchStateListener(null)
                    engine?.unWatchOtherAnchorVideo(cid, uid, false)
                    engine?.stopLinkMicRole(role, uid, cid ?: "")
                }
                LinkMicRoleEnum.LinkMicAudience -> {
                    // The link-mic audience only stops its own live. cid and uid are not used.
                    engine?.stopLive()
                }
            }
        }
    }

    fun notifyWatchState(watch: Boolean, listener: OnWatchStateListener?) {
        // The listener is called later on the main thread through an AudienceWatchRunnable, not
        // inside the dispatcher task. A null listener is passed into the runnable as it is.
        YYTaskExecutor.postToMainThread(
            AudienceWatchRunnable(
                listener,
                watch
            )
        )
    }

    override fun isAudienceWatch(channelId: String): Boolean {
        // Defaults to true when there is no engine, unlike the other boolean queries here, which
        // default to false.
        return engine?.isAudienceWatch(channelId) ?: true
    }

    override fun isSelfLiving(): Boolean {
        return engine?.isSelfLiving() ?: false
    }

    override fun getLowerCodeRateFetcher(): IKtvVideoService.LowerCodeRateFetcher? {
        // Null when there is no engine, as well as when none was set.
        return engine?.getLowerCodeRateFetcher()
    }

    override fun setLowerCodeRateFetcher(fetcher: IKtvVideoService.LowerCodeRateFetcher?) {
        // Set on the caller's thread. A fetcher given before the engine exists is lost.
        engine?.setLowerCodeRateFetcher(fetcher)
    }

    override fun registerRemoteVideoCallback(previewCallback: IRemoteVideoStatsCallback) {
        // The remote and local video stats callbacks below are registered directly, with no
        // posting.
        engine?.registerRemoteVideoCallback(previewCallback)
    }

    override fun unregisterRemoteVideoCallback(previewCallback: IRemoteVideoStatsCallback) {
        engine?.unregisterRemoteVideoCallback(previewCallback)
    }

    override fun registerLocalVideoCallback(localVideoCallback: ILocalVideoStatsCallback) {
        engine?.registerLocalVideoCallback(localVideoCallback)
    }

    override fun unregisterLocalVideoCallback(localVideoCallback: ILocalVideoStatsCallback) {
        engine?.unregisterLocalVideoCallback(localVideoCallback)
    }

    override fun switchBroadcast() {
        // Runs on the caller's thread and does nothing before the engine exists.
        engine?.switchBroadcast()
    }

    override fun getStreamInfo(): LiveStreamBean? {
        // Null when there is no engine.
        return engine?.getStreamInfo()
    }

    override fun checkPushCdn(channelId: String?) {
        TaskDispatcher.post {
            engine?.checkPushCdn(channelId)
        }
    }

    override fun muteAllRemoteAudioAndVideoStreams(cid: String, mute: Boolean) {
        TaskDispatcher.post {
            // Forwards cid and mute to the engine's muteAllRemoteStreams in a posted task.
            engine?.muteAllRemoteStreams(cid, mute)
        }
    }

    override fun onDestroy() {
        // Runs only the interface's default onDestroy. The engine reference is kept, and nothing
        // here releases the engine.
        super<IKtvVideoService>.onDestroy()
    }
}
