/*
 * Runs the voice and video session on one live service, made on first use. join() records the
 * channel at once; SDK results are posted to TaskDispatcher, dropped if the channel changed
 * meanwhile, then passed to the join callback, the voice callbacks and the join listeners.
 * exitChannel() ends watches, links, multi-video, own live, music, other-room subscriptions and
 * side info before leaving the room. Most other methods forward to the service's audio or video
 * part and do nothing before it exists. The audience watch keeps its start arguments in fields, so
 * it can be rebuilt from them.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.thunder.livesdk.IThunderMediaExtraInfoCallback
import com.thunder.livesdk.ThunderAudioFilePlayer
import com.thunder.livesdk.ThunderRtcConstant
import com.thunder.livesdk.ThunderVideoCanvas
import com.yy.appbase.callback.ICommonCallback
import com.yy.appbase.live.LiveCallback
import com.yy.appbase.unifyconfig.config.MultiVideoLightItemData
import com.yy.base.logger.MLog
import com.yy.base.memoryrecycle.views.YYFrameLayout
import com.yy.base.utils.SettingFlags
import com.yy.base.utils.json.JsonParser
import com.yy.framework.core.INotify
import com.yy.hago.media.MediaEntity
import com.yy.hiyo.voice.base.bean.KtvAudioEffect
import com.yy.hiyo.voice.base.bean.LinkMicRoleEnum
import com.yy.hiyo.voice.base.bean.LiveStreamBean
import com.yy.hiyo.voice.base.bean.MaskInfo
import com.yy.hiyo.voice.base.bean.MicInfo
import com.yy.hiyo.voice.base.bean.MicStatusBean
import com.yy.hiyo.voice.base.bean.VideoEffect
import com.yy.hiyo.voice.base.bean.VideoEffectConfig
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback
import com.yy.hiyo.voice.base.bean.event.VoiceCallBack
import com.yy.hiyo.voice.base.channelvoice.ICameraPreviewCallback
import com.yy.hiyo.voice.base.channelvoice.IKtvVideoService
import com.yy.hiyo.voice.base.channelvoice.ILocalVideoStatsCallback
import com.yy.hiyo.voice.base.channelvoice.IMultiVideoEventHandler
import com.yy.hiyo.voice.base.channelvoice.IRemoteVideoStatsCallback
import com.yy.hiyo.voice.base.channelvoice.IVoiceEngine
import com.yy.hiyo.voice.base.channelvoice.IVoiceService
import com.yy.hiyo.voice.base.channelvoice.LiveConstansUtil
import com.yy.hiyo.voice.base.channelvoice.MultiVideoConfig
import com.yy.hiyo.voice.base.channelvoice.OnLagCallback
import com.yy.hiyo.voice.base.channelvoice.OnRecvMediaExtraInfoListener
import com.yy.hiyo.voice.base.channelvoice.OnVideoLayoutChangeListener
import com.yy.hiyo.voice.base.channelvoice.OnWatchStateListener
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.hiyo.voice.base.roomvoice.OnLiveQualityListener
import com.yy.voice.mediav1impl.LiveComponentFactory
import com.yy.voice.yyvoicemanager.TaskDispatcher
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.impls.MultiVideoWatcher
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import tv.athena.core.axis.Axis
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.channel.IChannelService
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener
import tv.athena.live.component.videoeffect.IVideoEffectService
import tv.athena.live.component.videoeffect.render.EffectRender

/**
 * The worker behind VoiceServiceImpl. It owns the live session (one ILiveService, created on first
 * use), the joined channel, the mic, the music player, the own camera live and the watchers: a
 * WatchLiveSelector for the audience watch, a LinkedAnchorWatcher for the link-mic partner and a
 * MultiVideoWatcher for multi-video seats. Calls come on the TaskDispatcher thread, getters and
 * registrations also on the caller's thread.
 */
class VoiceEngineImpl(val context: Context) : JoinControl, IVoiceEngine {
    val logTag = "VoiceEngine"
    /**
     * Null until service() first runs; every liveService?. call before then does nothing and the
     * getters fall back to -1, 0 or false.
     */
    @Volatile var liveService: ILiveService? = null
    var loginListener: INotify? = null
    /**
     * Taken while previewCallbacks is added to or removed from.
     */
    val previewLock = Any()
    /** Told whenever a camera preview started. */
    val previewCallbacks = CopyOnWriteArrayList<ICameraPreviewCallback>()
    /** Told once, at the next camera preview start. */
    private val startPreviewCallbacks = CopyOnWriteArrayList<ICameraPreviewCallback>()

    /**
     * Set as soon as a join starts, before the SDK answers, so isInRoom() is already true while
     * the join is pending; joined turns true only on success.
     */
    @Volatile private var channel: String? = null
    @Volatile private var uid = 0L
    @Volatile private var joined = false
    /**
     * The callback of the current join; notifyVoice calls it before the registered voice
     * callbacks.
     */
    private var joinCallback: VoiceCallBack? = null
    private val voiceCallbacks = CopyOnWriteArrayList<VoiceCallBack>()
    private val joinListeners = CopyOnWriteArrayList<JoinListener>()
    /**
     * Audio source ids that want the mic published; the local audio stream is stopped whenever
     * this set is empty. Example: sources {1, 2}, disabling 1 keeps the mic on, disabling 2 as
     * well stops it.
     */
    private val publishSources = HashSet<Int>()
    /**
     * Other-room channel to the uids subscribed there; an entry is removed once its set becomes
     * empty.
     */
    private val otherRoomSubscribes = HashMap<String, MutableSet<Long>>()

    private var player: ThunderAudioFilePlayer? = null
    /**
     * True from switchBroadcast until stopLive; pause/resume of the own stream, stopCameraPreview
     * and checkPushCdn depend on it.
     */
    @Volatile private var selfLiving = false
    private var videoCallback: LiveCallback? = null
    private var middlewareInfo: String? = null
    /**
     * Remembered so setAudienceMode and muteAllRemoteStreams keep remote video stopped while
     * intercepted. Example: intercept true and setAudienceMode(false) still calls
     * stopAllRemoteVideoStreams(true).
     */
    @Volatile private var intercept = false
    private var effectConfig: VideoEffectConfig? = null
    private var audioEffect: KtvAudioEffect? = null
    private var lowerCodeRateFetcher: IKtvVideoService.LowerCodeRateFetcher? = null
    private val qualityListeners = CopyOnWriteArrayList<OnLiveQualityListener>()
    private val lagCallbacks = CopyOnWriteArrayList<OnLagCallback>()
    private val remoteVideoCallbacks = CopyOnWriteArrayList<IRemoteVideoStatsCallback>()
    private val localVideoCallbacks = CopyOnWriteArrayList<ILocalVideoStatsCallback>()

    /** Audience watch: the selector and what it was started with. */
    private var selector: WatchLiveSelector? = null
    /**
     * The view, owner, code rate and callback below keep the audience watch's start arguments so
     * startWatch can rebuild the selector later.
     */
    private var watchView: View? = null
    private var watchOwner = 0L
    private var watchCodeRate = ""
    private var watchCodeRateCallback: OnNoMatchCodeRateCallback? = null
    /**
     * The channel the audience watch started in; stopWatchLive and isAudienceWatch compare against
     * this, not against the current channel.
     */
    @Volatile private var watchChannel: String? = null

    /** Link mic: the watch of the other anchor and the linked channel and uid. */
    private var linked: LinkedAnchorWatcher? = null
    /**
     * Channel of the partner's video watch; linkCid and linkUid below track the audio side of the
     * link.
     */
    @Volatile private var linkedCid: String? = null
    private var linkCid: String? = null
    private var linkUid: Long? = null
    private var watchStateListener: OnWatchStateListener? = null

    /**
     * At most one multi-video watcher, bound to a channel id; null when no seats are shown.
     */
    @Volatile private var multi: MultiVideoWatcher? = null

    /** Side info payloads by biz code, resent every second while sending, and receivers by biz code. */
    private val extraInfos = ConcurrentHashMap<Int, ByteArray>()
    private val extraReceivers = ConcurrentHashMap<Int, CopyOnWriteArrayList<OnRecvMediaExtraInfoListener>>()
    /**
     * Bound to the looper of the constructing thread, or the main looper if that thread has none;
     * sendExtraTask runs on it.
     */
    private val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    private val sendExtraTask = object : Runnable {
        override fun run() {
            // Each payload goes out prefixed by its biz code as a 4-byte big-endian int. Example:
            // biz code 7 and a 3-byte payload give a 7-byte buffer.
            extraInfos.forEach { (bizCode, payload) ->
                val buffer = ByteBuffer.allocate(4 + payload.size).putInt(bizCode).put(payload)
                // Sets the limit to the written length and the position to 0, so remaining() is
                // the full 7 bytes rather than 0.
                buffer.flip()
                liveService?.sendMediaExtraInfo(buffer, buffer.remaining())
            }
            // Reposts itself only while any payload is left, so clearing the map ends the loop
            // after one more empty run.
            if (extraInfos.isNotEmpty()) handler.postDelayed(this, 1000)
        }
    }

    private val thunderListener = object : AbscThunderEventListener() {
        // Non-numeric uids are dropped by toLongOrNull. The start reaches videoCallback only while
        // neither a multi-video watcher nor an audience watch exists; otherwise it is not reported
        // from here.
        override fun onRemoteVideoPlay(uid: String?, width: Int, height: Int, elapsed: Int) {
            super.onRemoteVideoPlay(uid, width, height, elapsed)
            if (multi == null && selector == null) uid?.toLongOrNull()?.let { videoCallback?.onVideoStart(it, width, height, false) }
        }
    }

    /** The outward sink of the audience watch: its video start reaches the registered video callback. */
    private val watchSink = object : AudioStreamControl {
        override fun onRemoteVideoPlay(uid: String, width: Int, height: Int, elapsed: Int, isCdn: Boolean) {
            // The audience watch's video start is always reported with false as the last argument,
            // even when isCdn is true.
            uid.toLongOrNull()?.let { videoCallback?.onVideoStart(it, width, height, false) }
        }
    }

    private val extraInfoCallback = object : IThunderMediaExtraInfoCallback {
        override fun onRecvMediaExtraInfo(uid: String, data: ByteBuffer, dataLen: Int) {
            // Reverse of sendExtraTask: anything shorter than the 4-byte biz code is ignored.
            if (dataLen < 4) return
            // A relative read: it consumes the first 4 bytes, so the get below copies the
            // remaining dataLen - 4 bytes. Example: dataLen 7 with code 7 delivers a 3-byte
            // payload to the receivers of code 7.
            val bizCode = data.int
            val payload = ByteArray(dataLen - 4).also { data.get(it) }
            extraReceivers[bizCode]?.forEach { it.onRecvMediaExtraInfo(uid, payload) }
        }
    }

    /**
     * Runs after every property above is initialized, since Kotlin runs initializers and init
     * blocks in declaration order.
     */
    init {
        LoginAccountTask(this).run()
    }

    /** The live session, created and hooked up on first use. */
    private fun service(): ILiveService {
        // Reuses the existing service; otherwise creates one, stores it and registers
        // thunderListener on it once.
        liveService?.let { return it }
        return LiveComponentFactory.createLiveService().also {
            liveService = it
            VoiceSdkHelper.registerThunderListener(it, thunderListener)
        }
    }

    private fun notifyVoice(block: (VoiceCallBack) -> Unit) {
        // The join callback goes first; the identity check stops it from being called a second
        // time if it was also registered.
        joinCallback?.let(block)
        voiceCallbacks.forEach { if (it !== joinCallback) block(it) }
    }

    // ---- channel ----

    fun joinNonMultiRoom(channel: String?, uid: Long, voiceCallBack: VoiceCallBack?) =
        join(uid, channel, voiceCallBack, null)

    /**
     * The intercept flag is stored before joining; the SDK call inside interceptVideo reaches only
     * an already created service. The scene id is set after join, because setSceneId passes only
     * once channel equals this channel. multiVideoChannel is only logged.
     */
    fun joinChannelInternal(
        uid: Long, channel: String, voiceCallBack: VoiceCallBack, token: ByteArray?,
        multiVideoChannel: Boolean, sceneId: Long, interceptVideo: Boolean
    ) {
        interceptVideo(interceptVideo)
        join(uid, channel, voiceCallBack, token)
        if (sceneId > 0) setSceneId(channel, sceneId)
        if (MLog.isLogLevelBlowInfo()) MLog.info(logTag, "joinChannelInternal multiVideo:$multiVideoChannel")
    }

    private fun join(uid: Long, ch: String?, callBack: VoiceCallBack?, token: ByteArray?) {
        // A null or empty channel never joins; the caller is told the connect was canceled.
        if (ch.isNullOrEmpty()) {
            MLog.error(logTag, "join with empty channel")
            callBack?.onChanelConnectCanceled()
            return
        }
        // Joining the current channel again re-reports success only once joined; while that join
        // is pending the new callback is neither stored nor called.
        if (ch == channel) {
            if (joined) callBack?.onJoinChannelSuccess(ch, uid, 0)
            return
        }
        // A different channel is fully left first, with every watch and live in it stopped.
        channel?.let { exitChannel(it) }
        val ls = service()
        // Recorded before joinRoom so both SDK callbacks can check that this join is still the
        // current one.
        channel = ch
        this.uid = uid
        joinCallback = callBack
        // Start time for the elapsed milliseconds reported on success.
        val start = SystemClock.elapsedRealtime()
        // The token bytes become a String with the default charset; null when no token was given.
        ls.joinRoom(uid, uid.toString(), ch, null, token?.let { String(it) }, null, null,
            object : IDataCallback<IChannelService.EnterChannelResult> {
                override fun onDataLoaded(result: IChannelService.EnterChannelResult) {
                    TaskDispatcher.post {
                        // Ignores a late result after exitChannel or a join to another channel
                        // replaced ch.
                        if (channel != ch) return@post
                        joined = true
                        // Keeps the mic off unless a source enabled publishing before the join
                        // finished; enablePublishAudio only reaches the SDK once joined.
                        ls.audioLiveService.stopLocalAudioStream(publishSources.isEmpty())
                        val elapsed = (SystemClock.elapsedRealtime() - start).toInt()
                        notifyVoice {
                            it.onChannelConnectSuccess()
                            it.onJoinChannelSuccess(ch, uid, elapsed)
                        }
                        joinListeners.forEach { it.onJoinSuccess(ch) }
                    }
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    TaskDispatcher.post {
                        if (channel != ch) return@post
                        MLog.error(logTag, "join $ch failed code:$errorCode, desc:$desc")
                        notifyVoice { it.onChanelConnectCanceled() }
                        joinListeners.forEach { it.onJoinFail(ch, errorCode, desc) }
                        // Cleared so a retry of the same channel isn't swallowed by the
                        // same-channel check in join.
                        channel = null
                        joinCallback = null
                    }
                }
            })
    }

    fun exitChannel(ch: String?) {
        // Nothing to do when not in a room; a null ch leaves the current channel, any other
        // channel must match it.
        val cur = channel ?: return
        if (ch != null && ch != cur) return
        // Everything tied to the room is stopped before leaveRoom; the join state is reset only
        // after leaving.
        stopWatchLive(null, 0)
        bizStopLinkMic()
        stopMultiVideo()
        if (selfLiving) stopLive()
        stopAudioMixing()
        unsubscribeAllOtherRoomVoice()
        // The send loop is not cancelled here; its next run finds the map empty and stops
        // reposting.
        extraInfos.clear()
        liveService?.leaveRoom(uid, cur)
        publishSources.clear()
        joined = false
        channel = null
        joinCallback = null
    }

    fun isInRoom(): Boolean = channel != null

    fun isInRoom(ch: String?): Boolean = ch != null && ch == channel

    fun isJoinChannelSuccess(): Boolean = joined

    fun registerVoiceCallback(voiceCallBack: VoiceCallBack) {
        voiceCallbacks.addIfAbsent(voiceCallBack)
    }

    override fun addJoinListener(listener: JoinListener, notifyIfJoined: Boolean) {
        joinListeners.addIfAbsent(listener)
        val ch = channel
        // A listener added during a pending join is told later by the join result instead of now.
        if (notifyIfJoined && joined && ch != null) listener.onJoinSuccess(ch)
    }

    override fun removeJoinListener(listener: JoinListener) {
        joinListeners.remove(listener)
    }

    /** An audience of the multi-video room hears and sees the mixed CDN stream, not each RTC stream. */
    override fun setAudienceMode(audience: Boolean) {
        // With audience false, remote video stays stopped if video is intercepted.
        liveService?.audioLiveService?.stopAllRemoteAudioStreams(audience)
        liveService?.videoLiveService?.stopAllRemoteVideoStreams(audience || intercept)
    }

    fun updateToken(ch: String, token: ByteArray) {
        // A token for another channel is ignored.
        if (ch == channel) liveService?.updateToken(token)
    }

    fun setSceneId(channelId: String?, sceneId: Long) {
        // Only the current channel's scene id reaches the service and the helper.
        if (channelId != channel) return
        liveService?.setSceneId(sceneId)
        VoiceSdkHelper.setBlitzSceneId(liveService, sceneId)
    }

    fun updateChannelInfo(channelId: String, sceneId: Long, roomMode: Int) {
        setSceneId(channelId, sceneId)
        // The room mode is applied only for the current channel, after the scene id.
        if (channelId == channel) liveService?.setRoomMode(roomMode)
    }

    fun setMiddlewareInfo(info: String) {
        middlewareInfo = info
    }

    fun sendUserAppMsgData(msgData: ByteArray?, uid: Long, playerTs: Long): Int {
        // Returns -1 when not joined, with no data, or with no service; otherwise the SDK's
        // result. uid and playerTs are only logged.
        if (!joined || msgData == null) return -1
        if (MLog.isLogLevelBlowInfo()) MLog.info(logTag, "sendUserAppMsgData uid:$uid, ts:$playerTs")
        return liveService?.sendUserAppMsgData(msgData) ?: -1
    }

    /** A room notice goes to the room as an app message. */
    fun sendRoomNotify(content: String) {
        // The text is sent as UTF-8 bytes as this engine's uid; the result is dropped.
        sendUserAppMsgData(content.toByteArray(), uid, 0)
    }

    // ---- mic ----

    fun enablePublishAudio(audioSrc: Int) {
        // Before the join succeeds the source is only recorded; the join result applies it.
        publishSources.add(audioSrc)
        if (joined) liveService?.audioLiveService?.stopLocalAudioStream(false)
    }

    fun disablePublishAudio(audioSrc: Int) {
        publishSources.remove(audioSrc)
        // The mic stops only when the last source is removed.
        if (joined && publishSources.isEmpty()) liveService?.audioLiveService?.stopLocalAudioStream(true)
    }

    /**
     * Both checks are false outside a room, so they are not opposites of each other.
     */
    fun isAudioPublishEnabled(audioSrc: Int): Boolean = isInRoom() && audioSrc in publishSources

    fun isAudioPublishDisabled(audioSrc: Int): Boolean = isInRoom() && audioSrc !in publishSources

    fun publishByMode(mode: Int) {
        liveService?.setMediaMode(mode)
    }

    // ---- music ----

    fun startAudioMixing(path: String?, callback: IVoiceService.OnAudioPlayCallback?, enablePublish: Boolean) {
        // Needs a path and a room; a running player is stopped and destroyed first. The callback
        // is only logged.
        if (path.isNullOrEmpty() || !isInRoom()) return
        stopAudioMixing()
        val p = liveService?.audioLiveService?.createAudioFilePlayer() ?: return
        player = p
        p.enablePublish(enablePublish)
        p.open(path)
        p.play()
        if (MLog.isLogLevelBlowInfo()) MLog.info(logTag, "startAudioMixing $path, callback:$callback")
    }

    fun pauseAudioMixing() {
        player?.pause()
    }

    fun resumeAudioMixing(enablePublish: Boolean) {
        player?.enablePublish(enablePublish)
        player?.resume()
    }

    fun stopAudioMixing() {
        val p = player ?: return
        // Cleared before stopping, so later calls see no player even if stop or destroy fails.
        player = null
        p.stop()
        liveService?.audioLiveService?.destroyAudioFilePlayer(p)
    }

    fun adjustAudioMixingVolume(volume: Int) {
        player?.setPlayVolume(volume)
    }

    /**
     * 0 when no music is playing.
     */
    fun getCurrentPlayerTimeMS(): Long = player?.getCurrentPlayTimeMS() ?: 0L

    fun getTotalPlayTimeMS(): Long = player?.getTotalPlayTimeMS() ?: 0L

    fun enableAudioPlaySpectrum(enable: Boolean) {
        liveService?.audioLiveService?.enableAudioPlaySpectrum(enable)
    }

    // ---- voice effects: -1 when not in a room ----

    private fun <T> inRoom(block: () -> T?): T? = if (isInRoom()) block() else null

    fun setEnableReverb(enable: Boolean) {
        inRoom { liveService?.audioLiveService?.setEnableReverb(enable) }
    }

    fun setReverbExParameter(param: ThunderRtcConstant.ReverbExParameter): Int =
        inRoom { liveService?.audioLiveService?.setReverbExParameter(param) } ?: -1

    fun setEnableEqualizer(enabled: Boolean) {
        inRoom { liveService?.audioLiveService?.setEnableEqualizer(enabled) }
    }

    /**
     * Null gains also give -1.
     */
    fun setEqGains(gains: IntArray?): Int = inRoom { gains?.let { liveService?.audioLiveService?.setEqGains(it) } } ?: -1

    fun setEnableCompressor(enabled: Boolean) {
        inRoom { liveService?.audioLiveService?.setEnableCompressor(enabled) }
    }

    fun setCompressorParam(param: ThunderRtcConstant.CompressorParam): Int =
        inRoom { liveService?.audioLiveService?.setCompressorParam(param) } ?: -1

    fun setEnableLimiter(enabled: Boolean) {
        inRoom { liveService?.audioLiveService?.setEnableLimiter(enabled) }
    }

    fun setLimiterParam(param: ThunderRtcConstant.LimterParam): Int =
        inRoom { liveService?.audioLiveService?.setLimiterParam(param) } ?: -1

    /** Kept for the session; the platform has no call that takes a KTV effect. */
    fun setAudioEffect(effect: KtvAudioEffect) {
        audioEffect = effect
        if (MLog.isLogLevelBlowInfo()) MLog.info(logTag, "setAudioEffect $effect")
    }

    fun setVoiceChange(mode: Int) {
        inRoom { liveService?.audioLiveService?.setVoiceChanger(mode) }
    }

    fun setSoundEffect(mode: Int) {
        inRoom { liveService?.audioLiveService?.setSoundEffect(mode) }
    }

    fun setMicVolume(volume: Int) {
        inRoom { liveService?.audioLiveService?.setMicVolume(volume) }
    }

    fun enableAIDenoise(enable: Boolean) {
        // Sends the parameter as a JSON string such as {"enableAIDenoise":true}.
        liveService?.setParameters(JsonParser.obtainJSONObject().put("enableAIDenoise", enable).toString())
    }

    fun enableMediaMode(enable: Boolean) {
        // Media mode 1 when enabled, 0 otherwise.
        liveService?.setMediaMode(if (enable) 1 else 0)
    }

    // ---- remote audio ----

    fun muteRemoteAudioStream(uids: List<Long?>, mute: Boolean) {
        // Null entries are skipped.
        uids.forEach { it?.let { uid -> muteRemoteUid(uid, mute) } }
    }

    fun muteRemoteUid(uid: Long, mute: Boolean) {
        liveService?.audioLiveService?.stopRemoteAudioStream(uid.toString(), mute)
    }

    fun muteAllRemoteAudioStreams(mute: Boolean) {
        liveService?.audioLiveService?.stopAllRemoteAudioStreams(mute)
    }

    fun muteAllRemoteStreams(cid: String, mute: Boolean) {
        // Only the current channel; remote video is turned back on only if not intercepted.
        if (cid != channel) return
        muteAllRemoteAudioStreams(mute)
        liveService?.videoLiveService?.stopAllRemoteVideoStreams(mute || intercept)
    }

    /** Hears [uids] of another room; with [disSubPrevious] the others heard there before are dropped. */
    fun subscribeOtherRoomVoice(otherCid: String, uids: List<Long>, disSubPrevious: Boolean) {
        // Example: heard {1, 2}, uids [2, 3] with disSubPrevious: 1 is unsubscribed, then only 3
        // is subscribed, since 2 is already heard.
        val heard = otherRoomSubscribes.getOrPut(otherCid) { HashSet() }
        // filter makes a copy, so the inner removal does not change the list being iterated.
        if (disSubPrevious) unsubscribeOtherRoomVoice(otherCid, heard.filter { it !in uids })
        uids.forEach {
            if (heard.add(it)) liveService?.audioLiveService?.addSubscribe(otherCid, it.toString())
        }
    }

    fun unsubscribeOtherRoomVoice(otherCid: String, uids: List<Long>) {
        val heard = otherRoomSubscribes[otherCid] ?: return
        // Only uids recorded as heard reach removeSubscribe; unknown ones are ignored.
        uids.forEach {
            if (heard.remove(it)) liveService?.audioLiveService?.removeSubscribe(otherCid, it.toString())
        }
        if (heard.isEmpty()) otherRoomSubscribes.remove(otherCid)
    }

    fun unsubscribeOtherRoomVoice(otherCid: String) {
        // Copied because the inner call removes from this very set.
        otherRoomSubscribes[otherCid]?.let { unsubscribeOtherRoomVoice(otherCid, it.toList()) }
    }

    fun unsubscribeAllOtherRoomVoice() {
        // Keys are copied first, since each call may remove its entry from the map.
        otherRoomSubscribes.keys.toList().forEach { unsubscribeOtherRoomVoice(it) }
    }

    // ---- PCM and saver ----

    fun enableCapturePcmDataCallBack(enable: Boolean, sampleRate: Int, channel: Int) {
        liveService?.audioLiveService?.enableCapturePcmDataCallBack(enable, sampleRate, channel)
    }

    fun enableRenderPcmDataCallBack(enable: Boolean, sampleRate: Int, channel: Int) {
        liveService?.audioLiveService?.enableRenderPcmDataCallBack(enable, sampleRate, channel)
    }

    /**
     * True only when the SDK returns 0; false without a service.
     */
    fun startAudioSaver(fileName: String, saverMode: Int, fileMode: Int): Boolean =
        liveService?.audioLiveService?.startAudioSaver(fileName, saverMode, fileMode) == 0

    fun stopAudioSaver(): Boolean = liveService?.audioLiveService?.stopAudioSaver() == 0

    // ---- side info ----

    fun startSendMediaExtraInfo(data: MediaEntity) {
        // Only the change from empty to non-empty posts the task, so one loop runs at a time; a
        // new payload for a known biz code is sent at the next tick.
        val first = extraInfos.isEmpty()
        extraInfos[data.bizCode] = data.payload
        if (first) handler.post(sendExtraTask)
    }

    fun stopSendMediaExtraInfo(bizCode: Int) {
        extraInfos.remove(bizCode)
        // The pending run is cancelled only when no payload is left.
        if (extraInfos.isEmpty()) handler.removeCallbacks(sendExtraTask)
    }

    fun registerMediaExtraInfoReceiver(bizCode: Int, listener: OnRecvMediaExtraInfoListener) {
        // Creates the service if needed. Emptied lists stay in the map, so only the first
        // registration in this engine sets the callback.
        if (extraReceivers.isEmpty()) service().setMediaExtraInfoCallback(extraInfoCallback)
        extraReceivers.getOrPut(bizCode) { CopyOnWriteArrayList() }.addIfAbsent(listener)
    }

    fun unRegisterMediaExtraInfoReceiver(bizCode: Int, listener: OnRecvMediaExtraInfoListener) {
        extraReceivers[bizCode]?.remove(listener)
    }

    // ---- own camera live ----

    fun startPreview(context: Context, liveService: ILiveService?, view: View, useFront: Boolean) {
        // Uses the given service, not necessarily this.liveService; with no video service the
        // one-shot callbacks stay queued.
        val video = liveService?.videoLiveService ?: return
        // Each one-shot callback is wrapped in a StartPreviewListener on that service, then the
        // queue is emptied so the next preview does not see it.
        startPreviewCallbacks.forEach { liveService.registerAbsThunderEventListener(StartPreviewListener(it, liveService)) }
        startPreviewCallbacks.clear()
        video.switchFrontCamera(useFront)
        // The canvas is bound to this engine's uid.
        video.setLocalVideoCanvas(ThunderVideoCanvas(view, 0, uid.toString()))
        video.startVideoPreview()
        if (MLog.isLogLevelBlowInfo()) MLog.info(logTag, "startPreview ctx:$context")
    }

    fun enableVideo() {
        liveService?.videoLiveService?.enableVideoEngine()
    }

    fun startLiveInner(view: View, useFront: Boolean, mode: Int, codeRate: Int, publish: Boolean) {
        // mode is only logged.
        if (MLog.isLogLevelBlowInfo()) MLog.info(logTag, "startLiveInner mode:$mode, codeRate:$codeRate, publish:$publish")
        // Order: preview, then encoder level, then publishing when publish is set.
        SetupPreviewAction(this, view, useFront).invoke()
        SetVideoEncoderLevelAction(liveService, codeRate).invoke()
        if (publish) switchBroadcast()
    }

    fun stopLive() {
        StopLiveAction(liveService).invoke()
        // Cleared after the stop action so pause, resume and stopCameraPreview treat the camera as
        // not live.
        selfLiving = false
    }

    /** Publishes the running camera preview. */
    fun switchBroadcast() {
        val ls = liveService ?: return
        // The buffer parameter is set before the local video is turned on.
        if (VoiceSdkHelper.isBufferEnabled()) {
            ls.setParameters(JsonParser.obtainJSONObject().put("enableVideoPublishBufferProcess", true).toString())
        }
        ls.videoLiveService.stopLocalVideoStream(false)
        selfLiving = true
    }

    fun pauseLive() {
        // Does nothing unless the own live is running.
        if (selfLiving) liveService?.videoLiveService?.stopLocalVideoStream(true)
    }

    fun resumeLive() {
        if (selfLiving) liveService?.videoLiveService?.stopLocalVideoStream(false)
    }

    fun isSelfLiving(): Boolean = selfLiving

    fun setMirrorMode(mode: Int) {
        liveService?.videoLiveService?.setLocalVideoMirrorMode(mode)
    }

    fun switchFrontCamera(useFront: Boolean) {
        liveService?.videoLiveService?.switchFrontCamera(useFront)
    }

    fun startCameraPreview(previewView: View, useFront: Boolean) = SetupPreviewAction(this, previewView, useFront).invoke()

    fun stopCameraPreview() {
        // The preview stays on while the own live runs.
        if (!selfLiving) liveService?.videoLiveService?.stopVideoPreview()
    }

    fun setAnchorLiveQualityLevel(level: Int) = SetVideoEncoderLevelAction(liveService, level).invoke()

    fun checkPushCdn(channelId: String?) {
        // Checked only for the own live in the current channel.
        if (selfLiving && channelId == channel) liveService?.videoLiveService?.isPushToCDN(null, true)
    }

    /** No stream bean is built here: the platform gives no stream description of the own live. */
    fun getStreamInfo(): LiveStreamBean? = null

    fun registerCameraPreviewCallback(callback: ICameraPreviewCallback) {
        synchronized(previewLock) { previewCallbacks.addIfAbsent(callback) }
    }

    fun unregisterCameraPreviewCallback(callback: ICameraPreviewCallback) {
        synchronized(previewLock) { previewCallbacks.remove(callback) }
    }

    fun registerStartCameraPreviewCallback(callback: ICameraPreviewCallback) {
        startPreviewCallbacks.addIfAbsent(callback)
    }

    fun unregisterStartCameraPreviewCallback(callback: ICameraPreviewCallback) {
        startPreviewCallbacks.remove(callback)
    }

    fun registerVideoCallback(liveCallback: LiveCallback) {
        videoCallback = liveCallback
    }

    fun registerRemoteVideoCallback(callback: IRemoteVideoStatsCallback) {
        remoteVideoCallbacks.addIfAbsent(callback)
    }

    fun unregisterRemoteVideoCallback(callback: IRemoteVideoStatsCallback) {
        remoteVideoCallbacks.remove(callback)
    }

    fun registerLocalVideoCallback(callback: ILocalVideoStatsCallback) {
        localVideoCallbacks.addIfAbsent(callback)
    }

    fun unregisterLocalVideoCallback(callback: ILocalVideoStatsCallback) {
        localVideoCallbacks.remove(callback)
    }

    /**
     * The engine itself.
     */
    fun getRtcEngine(): IVoiceEngine? = this

    // ---- video effects ----

    private fun effectService() = Axis.getService(IVideoEffectService::class.java)

    fun initVideoEffectConfig(config: VideoEffectConfig) {
        effectConfig = config
    }

    fun updateVideoEffect(effect: VideoEffect) = UpdateVideoEffectAction(effect).invoke()

    /** Clears every effect. */
    fun deInitVideoEffect() {
        effectConfig = null
        // An empty render replaces any active effect; the stored config is dropped first.
        effectService()?.consumeEffect(EffectRender.Builder().build())
    }

    /** Puts the mask on the own camera and remembers it for the multi-video seats. */
    fun useMask(mask: MaskInfo?, callback: ICommonCallback<Boolean>?) {
        val service = effectService()
        if (service == null) {
            callback?.onFail(-1, "no video effect service")
            return
        }
        // A null mask gives a null sticker path.
        service.consumeEffect(EffectRender.Builder().setSticker(mask?.path).build())
        // Stores the mask id under mask_id, -1 for no mask.
        LiveConstansUtil.getMultiVideoSp().edit().putLong("mask_id", mask?.id ?: -1L).apply()
        callback?.onSuccess(true)
    }

    fun userArGift(path: String, callback: ICommonCallback<String>?) {
        val service = effectService()
        if (service == null) {
            callback?.onFail(-1, "no video effect service")
            return
        }
        service.consumeEffect(EffectRender.Builder().setSticker(path).build())
        callback?.onSuccess(path)
    }

    // ---- audience watch ----

    private fun startWatch() {
        // Without a remembered view no watch starts; any old selector is destroyed first.
        val view = watchView ?: return
        selector?.onDestroy()
        // Records the current channel, or null outside a room, while the selector gets an empty
        // string then.
        watchChannel = channel
        selector = WatchLiveSelector().also {
            // The sink is set before the start so early video starts reach videoCallback.
            it.callback = watchSink
            it.startWatchLive(service(), view, watchOwner, channel ?: "", watchCodeRate, watchCodeRateCallback)
        }
    }

    fun startWatchLive(playView: View, roomOwnerUid: Long, codeRate: String, callback: OnNoMatchCodeRateCallback?) {
        watchView = playView
        watchOwner = roomOwnerUid
        watchCodeRate = codeRate
        watchCodeRateCallback = callback
        startWatch()
    }

    /** Stops the audience watch of [channelId]; a null channel stops any. */
    fun stopWatchLive(channelId: String?, anchorUid: Long) {
        // A mismatched channel does nothing; a match or null also forgets the view, so a later
        // changeShowVideo(true) cannot restart.
        if (channelId != null && channelId != watchChannel) return
        if (MLog.isLogLevelBlowInfo()) MLog.info(logTag, "stopWatchLive cid:$channelId, uid:$anchorUid")
        selector?.onDestroy()
        selector = null
        watchChannel = null
        watchView = null
    }

    fun changeWatchLiveCodeRate(codeRate: String, callback: OnNoMatchCodeRateCallback) {
        watchCodeRate = codeRate
        watchCodeRateCallback = callback
        // With no running watch the new rate is only stored for the next start.
        if (selector != null) startWatch()
    }

    fun reusePlay(playView: View, remoteUid: Long) {
        watchView = playView
        // The watch restarts on the new view for remoteUid with the stored code rate.
        watchOwner = remoteUid
        startWatch()
    }

    /** Hiding the video stops the watch and keeps its settings; showing it again restarts it. */
    fun changeShowVideo(show: Boolean) {
        if (show) {
            // Restarts only when no watch runs and a view is still remembered.
            if (selector == null) startWatch()
        } else {
            // The view and settings stay, unlike stopWatchLive.
            selector?.onDestroy()
            selector = null
            watchChannel = null
        }
    }

    fun interceptVideo(interceptVideo: Boolean) {
        intercept = interceptVideo
        // Only an existing service is told now; join and muting paths reapply the flag later.
        liveService?.videoLiveService?.stopAllRemoteVideoStreams(interceptVideo)
    }

    /** Registers the channel's stream room, so its lines reach the line listener of the audience watch. */
    fun listenLineStreamInfos() {
        // Uses the current channel, which is null outside a room.
        VoiceSdkHelper.registerBroadcast(service(), channel, middlewareInfo, null)
    }

    fun prefetchStreamInfoList(uid: Long, channelList: List<String>) {
        if (MLog.isLogLevelBlowInfo()) MLog.info(logTag, "prefetchStreamInfoList uid:$uid, $channelList")
        // Each listed channel is registered on the same service; uid is only logged.
        channelList.forEach { VoiceSdkHelper.registerBroadcast(service(), it, middlewareInfo, null) }
    }

    /**
     * True only for the channel the running watch started in.
     */
    fun isAudienceWatch(cid: String): Boolean = selector != null && cid == watchChannel

    /** Whether the other anchor of [cid] is watched over its source (thunder) stream. */
    fun isAudienceSourceWatch(cid: String): Boolean = cid == linkedCid

    /**
     * Test switch: on when the stored setting is 1.
     */
    fun isTestAudienceWatchSource(): Boolean = SettingFlags.getIntValue("key_use_source_watch", 0) == 1

    fun registerLiveQualityNotify(listener: OnLiveQualityListener?) {
        // A null listener is ignored.
        listener?.let { qualityListeners.addIfAbsent(it) }
    }

    fun unRegisterLiveQualityNotify(listener: OnLiveQualityListener?) {
        qualityListeners.remove(listener)
    }

    fun registerLagCallback(callback: OnLagCallback) {
        lagCallbacks.addIfAbsent(callback)
    }

    fun unRegisterLagCallback(callback: OnLagCallback) {
        lagCallbacks.remove(callback)
    }

    fun getLowerCodeRateFetcher(): IKtvVideoService.LowerCodeRateFetcher? = lowerCodeRateFetcher

    fun setLowerCodeRateFetcher(fetcher: IKtvVideoService.LowerCodeRateFetcher?) {
        lowerCodeRateFetcher = fetcher
    }

    /** Hears (or stops hearing) the owner of a virtual room across channels. */
    fun handleSpanChannelWatch(subscribe: Boolean, virtualRoom: String, channelOwnerUid: Long) {
        // Subscribing keeps the other uids already heard in that room.
        if (subscribe) subscribeOtherRoomVoice(virtualRoom, listOf(channelOwnerUid), false)
        else unsubscribeOtherRoomVoice(virtualRoom, listOf(channelOwnerUid))
    }

    // ---- link mic ----

    fun setWatchStateListener(listener: OnWatchStateListener?) {
        watchStateListener = listener
    }

    fun watchOtherAnchorVideo(
        cid: String?, uid: Long?, container: ViewGroup?, isSelfRoomOwner: Boolean, subscribe: Boolean,
        listener: OnWatchStateListener?
    ) {
        // The watcher is reused across calls; a null listener falls back to the one from
        // setWatchStateListener.
        val watcher = linked ?: LinkedAnchorWatcher().also { linked = it }
        linkedCid = cid
        watcher.watchOtherAnchorVideo(service(), cid, uid, container, isSelfRoomOwner, subscribe,
            listener ?: watchStateListener)
    }

    fun unWatchOtherAnchorVideo(cid: String?, uid: Long?, isSelfRoomOwner: Boolean) {
        // The watcher is dropped even when it wasn't watching this cid.
        linked?.unWatchOtherAnchorVideo(cid, uid, isSelfRoomOwner)
        linked = null
        linkedCid = null
    }

    /** Valid while the audience watches the room and the other anchor is linked in. */
    fun audienceCheckWatchLinkValid(
        cid: String?, uid: Long?, otherCid: String?, otherUid: Long?, callback: ICommonCallback<Boolean>?
    ) {
        // The other channel may match either the audio link or the video link.
        val valid = isAudienceWatch(cid ?: "") && (otherCid == linkCid || otherCid == linkedCid)
        if (MLog.isLogLevelBlowInfo()) MLog.info(logTag, "audienceCheckWatchLinkValid $cid/$uid - $otherCid/$otherUid: $valid")
        callback?.onSuccess(valid)
    }

    /** Hears the other anchor of the link, turning its audio back on after an earlier unwatch. */
    fun startLinkMic(role: LinkMicRoleEnum, cid: String, uid: Long?) {
        if (MLog.isLogLevelBlowInfo()) MLog.info(logTag, "startLinkMic role:$role, cid:$cid, uid:$uid")
        // Remembered so stopLinkMicRole and bizStopLinkMic can drop this subscription later.
        linkCid = cid
        linkUid = uid
        uid?.let {
            subscribeOtherRoomVoice(cid, listOf(it), false)
            muteRemoteUid(it, false)
        }
    }

    /** A link-mic audience goes back to audio: its camera live stops. */
    fun leaveLinkMicAudio() = stopLive()

    /** The partner's video watch ends and the partner stays heard (the unwatch stops its audio too). */
    fun switchAnchorToAudio(uid: Long?) {
        // The current video link's channel is used regardless of the caller's room.
        unWatchOtherAnchorVideo(linkedCid, uid, true)
        uid?.let { muteRemoteUid(it, false) }
    }

    /**
     * Same as switchAnchorToAudio but with the caller's cid and not as room owner.
     */
    fun switchLinkMicToAudio(uid: Long?, cid: String) {
        unWatchOtherAnchorVideo(cid, uid, false)
        uid?.let { muteRemoteUid(it, false) }
    }

    fun stopLinkMicRole(role: LinkMicRoleEnum, uid: Long?, cid: String) {
        if (MLog.isLogLevelBlowInfo()) MLog.info(logTag, "stopLinkMicRole role:$role, cid:$cid, uid:$uid")
        // linkCid and linkUid are cleared whatever cid was passed.
        uid?.let { unsubscribeOtherRoomVoice(cid, listOf(it)) }
        linkCid = null
        linkUid = null
    }

    /** Ends every link: the partner's video and audio, and a link-mic audience's own camera. */
    fun bizStopLinkMic() {
        // The audio link's subscription ends only when both its channel and uid are known.
        linked?.onDestroy()
        linked = null
        linkedCid = null
        linkCid?.let { cid -> linkUid?.let { unsubscribeOtherRoomVoice(cid, listOf(it)) } }
        linkCid = null
        linkUid = null
        // The listener is cleared too, so a later watch needs a new one.
        watchStateListener = null
    }

    /** A link-mic audience's own camera shows in this view and goes live. */
    fun setAudiencePreviewView(view: View) {
        // Front camera, mode 0, code rate 0, and published at once.
        startLiveInner(view, true, 0, 0, true)
    }

    // ---- multi-video seats ----

    fun initMultipleVideoContainer(
        viewGroup: FrameLayout, bgBitmap: Bitmap?, eventHandler: IMultiVideoEventHandler?,
        micContainer: ViewGroup?, config: MultiVideoConfig
    ) {
        // The watcher of the channel is kept, so only its first update takes the anchor path.
        val cid = channel ?: ""
        // Recreated only for a new channel; the new watcher gets the video callback registered at
        // this moment.
        if (multi?.cid != cid) {
            multi?.onDestroy()
            multi = MultiVideoWatcher(context, cid, service(), this, videoCallback)
        }
        multi?.initMultipleVideoContainer(viewGroup, bgBitmap, eventHandler, micContainer, config)
    }

    fun updateMultipleVideo(livingUsers: ArrayList<MicInfo>) {
        // All seat calls below do nothing while no multi-video watcher exists.
        multi?.updateMultipleVideo(livingUsers)
    }

    fun registerMultiVideoLayoutChangeListener(listener: OnVideoLayoutChangeListener, notifyWhenAdd: Boolean) {
        multi?.registerMultiVideoLayoutChangeListener(listener, notifyWhenAdd)
    }

    fun unRegisterMultiVideoLayoutChangeListener(listener: OnVideoLayoutChangeListener) {
        multi?.unRegisterMultiVideoLayoutChangeListener(listener)
    }

    fun updateMultiMicStatus(micStatus: ArrayList<MicStatusBean>) {
        multi?.updateMultiMicStatus(micStatus)
    }

    fun updateUserSpeaking(volumes: HashMap<Long, Int>) {
        multi?.updateUserSpeaking(volumes)
    }

    fun getMultiLiveWatchView(): YYFrameLayout? = multi?.getMultiLiveWatchView()

    fun getMultiVideoMicView(): YYFrameLayout? = multi?.getMultiVideoMicView()

    fun updateMultiVideoMini(container: FrameLayout, mini: Boolean) {
        multi?.updateMultiVideoMini(container, mini)
    }

    fun stopMultiVideo() {
        // The watcher is stopped and dropped, so the next init builds a new one even for the same
        // channel.
        multi?.stopMultiVideo()
        multi = null
    }

    fun showLightEffectView(data: MultiVideoLightItemData) {
        multi?.showLightEffectView(data)
    }

    fun closeLightEffectView() {
        multi?.closeLightEffectView()
    }

    fun showUserInfoOnMic() {
        multi?.showUserInfoOnMic()
    }

    fun hideUserInfoOnMic() {
        multi?.hideUserInfoOnMic()
    }
}
