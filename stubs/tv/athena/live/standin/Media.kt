// Stand-in for the live platform's media server and the RTC engine on the device (tv.athena.live and the Thunder
// SDK), which are not served: one in-memory state of channels (members, audio and video publishers), the CDN lines
// each stream room offers, and the clients (live room component managers) with their listeners, subscriptions,
// canvases and players. Every call changes that state; answers and events reach the registered callbacks on the
// main looper. RemoteSide plays the other members and the app server.
package tv.athena.live.standin

import android.app.Activity
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import com.thunder.livesdk.IThunderMediaExtraInfoCallback
import com.thunder.livesdk.ThunderAudioFilePlayer
import com.thunder.livesdk.ThunderEventHandler
import com.thunder.livesdk.ThunderRtcConstant
import com.thunder.livesdk.ThunderVideoCanvas
import com.thunder.livesdk.ThunderVideoEncoderConfiguration
import com.yy.liveplatform.proto.nano.LpfLiveroomtemplateV2.LiveInterconnectStreamInfo
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.ILivePlatformService
import tv.athena.live.api.LivePlatformConfig
import tv.athena.live.api.broadcast.IBroadcastComponentApi
import tv.athena.live.api.broadcast.ILivePublishQualityListener
import tv.athena.live.api.broadcast.bean.AthCatonPromptInfo
import tv.athena.live.api.channel.IChannelService
import tv.athena.live.api.videoarea.VideoPositionWrapper
import tv.athena.live.api.wath.AudienceCDNStatus
import tv.athena.live.api.wath.AudienceLineStreamInfoListener
import tv.athena.live.api.wath.MediaProtocol
import tv.athena.live.api.wath.MediaType
import tv.athena.live.api.wath.WatchComponentApi
import tv.athena.live.api.wath.bean.LineStreamInfo
import tv.athena.live.base.LiveRoomBzMode
import tv.athena.live.base.manager.ComponentConfig
import tv.athena.live.base.manager.LiveRoomComponentManager
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener
import tv.athena.live.component.videoeffect.IVideoEffectService
import tv.athena.live.component.videoeffect.render.EffectRender
import tv.athena.live.player.AbsMediaPlayerEventHandler
import tv.athena.live.player.IAthLiveMediaPlayer
import tv.athena.live.player.bean.ATHMixLayoutVideoInfo
import tv.athena.live.player.bean.PlayerStatisticsInfo

internal fun post(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

/** Width and height of video of this definition (ld, sd, hd, anything else full hd). */
internal fun sizeOf(definition: String) = when (definition) {
    "ld" -> intArrayOf(360, 640)
    "sd" -> intArrayOf(540, 960)
    "hd" -> intArrayOf(720, 1280)
    else -> intArrayOf(1080, 1920)
}

/** While video is drawn into a view group, it holds one SurfaceView child. */
internal fun surface(view: View?, on: Boolean) {
    val group = view as? ViewGroup ?: return
    post {
        val old = (0 until group.childCount).map { group.getChildAt(it) }.filterIsInstance<SurfaceView>()
        // Only an empty SurfaceView child is added or removed here. No frame is ever drawn into
        // it, whereas the engine renders the remote or preview video into the given view.
        if (!on) old.forEach { group.removeView(it) } else if (old.isEmpty()) group.addView(SurfaceView(group.context))
    }
}

internal fun same(a: LineStreamInfo, b: LineStreamInfo) =
    a.streamRoomId == b.streamRoomId && a.streamDefinition == b.streamDefinition && a.mediaProtocol == b.mediaProtocol

internal class Channel {
    val members = LinkedHashSet<Long>()
    val audio = LinkedHashSet<Long>()
    val video = LinkedHashMap<Long, IntArray>()
}

/** The media server's state; every change holds its lock. */
internal object Media {
    var config: LivePlatformConfig? = null
    val channels = HashMap<String, Channel>()
    val lines = HashMap<String, MutableList<LineStreamInfo>>()
    val infos = HashMap<String, String>()
    val handlers = HashMap<Class<*>, (Any) -> Any?>()
    val clients = ArrayList<Client>()

    fun ch(cid: String) = channels.getOrPut(cid) { Channel() }

    /** Engine events go to the Thunder log callback, platform events to the log delegate. */
    fun log(msg: String, engine: Boolean) {
        val c = config ?: return
        if (!engine) c.logDelegate?.i("LivePlatform", msg)
        else if (c.mediaConfig != null && c.mediaConfig.thunderLogLevel <= 2) c.mediaConfig.thunderLogCallback?.onThunderLogWithLevel(2, "Thunder", msg)
    }

    @Synchronized
    fun join(cid: String, uid: Long) {
        ch(cid).members += uid
        log("$uid joined $cid", true)
    }

    @Synchronized
    fun audio(cid: String, uid: Long, on: Boolean) {
        if (on) join(cid, uid)
        if (on) ch(cid).audio += uid else ch(cid).audio -= uid
        log("$uid in $cid audio $on", true)
    }

    @Synchronized
    fun video(cid: String, uid: Long, size: IntArray?) {
        val c = ch(cid)
        if (size != null) {
            join(cid, uid)
            c.video[uid] = size
            clients.forEach { it.videoOn(cid, uid, size) }
        } else if (c.video.remove(uid) != null) clients.forEach { it.videoOff(cid, uid) }
        log("$uid in $cid video ${size?.joinToString("x")}", true)
    }

    @Synchronized
    fun leave(cid: String, uid: Long) {
        val c = channels[cid] ?: return
        video(cid, uid, null)
        c.audio -= uid
        if (c.members.remove(uid)) clients.forEach { it.userLeft(cid, uid) }
        log("$uid left $cid", true)
    }

    @Synchronized
    fun offer(room: String, anchorUid: Long, definitions: Array<out String>) {
        val list = lines.getOrPut(room) { ArrayList() }
        val removed = list.filter { it.streamDefinition in definitions }
        val added = definitions.map { LineStreamInfo(room, it, listOf(anchorUid), MediaProtocol.FLV) }
        list -= removed
        list += added
        clients.forEach { it.linesChanged(room, added, removed) }
        log("$room offers $list", false)
    }

    @Synchronized
    fun end(room: String, definitions: Array<out String>) {
        val list = lines[room] ?: return
        val removed = list.filter { definitions.isEmpty() || it.streamDefinition in definitions }
        list -= removed
        clients.forEach { it.linesChanged(room, emptyList(), removed); it.linesEnded(removed) }
        log("$room ended $removed", false)
    }

    @Synchronized
    fun offered(line: LineStreamInfo) = lines[line.streamRoomId]?.firstOrNull { same(it, line) }

    /** Where the room's video publishers sit in a frame of its CDN stream: side by side, equal widths. */
    @Synchronized
    fun mix(room: String, size: IntArray): ArrayList<ATHMixLayoutVideoInfo> {
        val uids = channels[room]?.video?.keys.orEmpty()
        return uids.mapIndexedTo(ArrayList()) { i, uid ->
            ATHMixLayoutVideoInfo().apply {
                this.uid = uid.toString(); layoutW = size[0] / uids.size; layoutX = i * layoutW; layoutH = size[1]
            }
        }
    }
}

internal object LivePlatform : ILivePlatformService {
    override fun init(config: LivePlatformConfig) = synchronized(Media) {
        Media.config = config
        Media.log("init app ${config.compAppId}", false)
    }

    /** null until init: the platform serves no one before it is initialised. */
    override fun createLiveRoomComponentManager(uid: Long, config: ComponentConfig, mode: LiveRoomBzMode) =
        synchronized(Media) {
            if (Media.config == null) null
            else LiveRoomComponentManager(Client(uid, config.components).also { Media.clients += it })
        }
}

internal object VideoEffects : IVideoEffectService {
    @Volatile var effect: EffectRender? = null
    @Volatile var beauty = 0f

    /**
     * The render is only stored. No beauty, filter or sticker reaches any video in this stub,
     * whereas the service applies them to the camera picture.
     */
    override fun consumeEffect(render: EffectRender) {
        effect = render
    }

    override fun setFilterBeauty6Param(param: Float) {
        beauty = param
    }
}

internal class Player(val line: LineStreamInfo, val handler: AbsMediaPlayerEventHandler?, var extraInfo: Boolean) : IAthLiveMediaPlayer {
    val start = SystemClock.elapsedRealtime()
    var volume = 100

    override fun enableMediaExtraInfoCallBack(enable: Boolean) {
        extraInfo = enable
    }

    override fun setAudioStreamsVolume(volume: Int) {
        this.volume = volume
    }

    override fun toString() = "Player(${line.streamRoomId}/${line.streamDefinition})"
}

/** One client of the platform: the device side of a live room component manager, both its components. */
internal class Client(private var me: Long, private val components: Set<String>) : IBroadcastComponentApi, WatchComponentApi {
    private val listeners = CopyOnWriteArrayList<AbscThunderEventListener>()
    private val joined = LinkedHashMap<String, Long>()
    private val subs = HashMap<String, MutableSet<String>>()
    private val mutedVideo = HashSet<String>()
    private var allVideoMuted = false
    private var localAudio = false
    private var localVideo = false
    private var encoder = ThunderVideoEncoderConfiguration(0, 1)
    private var previewing = false
    private var previewView: View? = null
    private var localCanvas: ThunderVideoCanvas? = null
    private val canvases = HashMap<String, ThunderVideoCanvas>()
    private var lineListener: AudienceLineStreamInfoListener? = null
    private val streamRooms = LinkedHashSet<String>()
    val players = HashMap<ViewGroup, Player>()
    private var filePlayer: ThunderAudioFilePlayer? = null
    private var extraCallback: IThunderMediaExtraInfoCallback? = null
    private var saver: FileOutputStream? = null
    /** What the engine only keeps: area, scene, effects, volumes, indications, modes ... */
    private val settings = HashMap<String, Any?>()

    private inline fun <R> locked(block: () -> R): R = synchronized(Media, block)
    private fun set(key: String, value: Any?): Int = locked { settings[key] = value; 0 }
    private fun emit(event: (AbscThunderEventListener) -> Unit) = post { listeners.forEach(event) }
    private fun since(cid: String?) = joined[cid]?.let { (SystemClock.elapsedRealtime() - it).toInt() } ?: 0

    fun activate() = set("thunderHandle", true).let { }

    fun <T> component(cls: Class<T>): T? = when {
        cls == IBroadcastComponentApi::class.java && "broadcast" in components -> cls.cast(this)
        cls == WatchComponentApi::class.java && "watch" in components -> cls.cast(this)
        else -> null
    }

    /** Drops rooms, subscriptions, canvases and players (RemoteSide.reset); listeners stay. */
    fun clear() = locked {
        joined.clear(); subs.clear(); canvases.clear(); streamRooms.clear(); players.clear()
    }

    // ---- rooms

    fun join(uid: Long, sid: String, callback: IDataCallback<IChannelService.EnterChannelResult>?) = locked {
        if (sid.isEmpty()) {
            Media.log("join failed: no room id", true)
            post { callback?.onDataNotAvailable(-1, "no room id") }
            emit { it.onError(-1) }
            return@locked
        }
        me = uid
        revealing {
            joined.getOrPut(sid) { SystemClock.elapsedRealtime() }
            Media.join(sid, uid)
            if (localAudio) Media.audio(sid, uid, true)
            val elapsed = since(sid)
            post { callback?.onDataLoaded(IChannelService.EnterChannelResult(sid, uid)) }
            emit { it.onJoinRoomSuccess(sid, uid.toString(), elapsed) }
            if (localVideo) publishVideo(sid)
        }
    }

    fun leaveRoom(uid: Long, sid: String) = locked {
        val at = joined.remove(sid) ?: return@locked
        Media.leave(sid, uid)
        val stats = ThunderEventHandler.RoomStats(((SystemClock.elapsedRealtime() - at) / 1000).toInt())
        emit { it.onLeaveRoom(stats) }
    }

    fun leave(isPreLoad: Boolean) = locked {
        joined.keys.toList().forEach { leaveRoom(me, it) }
        if (!isPreLoad) {
            players.keys.toList().forEach { stopPlayer(it) }
            streamRooms.clear()
        }
    }

    // ---- remote video, as the platform reports it

    private fun sees(cid: String, uid: Long) = uid != me && !allVideoMuted && uid.toString() !in mutedVideo &&
        (cid in joined || subs[cid]?.contains(uid.toString()) == true)

    private fun visible() = Media.channels.flatMap { (cid, c) ->
        c.video.filter { sees(cid, it.key) }.map { Triple(cid, it.key, it.value) }
    }

    /** Runs block; video that became visible by it starts (first frame, and play where a canvas waits). */
    private fun <R> revealing(block: () -> R): R {
        val before = visible().map { it.first to it.second }.toSet()
        val result = block()
        visible().filter { (it.first to it.second) !in before }.forEach { videoOn(it.first, it.second, it.third) }
        return result
    }

    fun videoOn(cid: String, uid: Long, size: IntArray) {
        if (!sees(cid, uid)) return
        emit { it.onFirstRemoteVideoFrame(uid, size[0], size[1]) }
        canvases[uid.toString()]?.let { play(it, cid, size) }
    }

    private fun play(canvas: ThunderVideoCanvas, cid: String, size: IntArray) {
        val elapsed = since(cid)
        emit {
            it.onRemoteVideoPlay(canvas.uid, size[0], size[1], elapsed)
            it.onVideoSizeChanged(canvas.uid, size[0], size[1], 0)
        }
        surface(canvas.view, true)
    }

    fun videoOff(cid: String, uid: Long) {
        if (!sees(cid, uid)) return
        emit { it.onRemoteVideoStopped(uid.toString(), true) }
        canvases[uid.toString()]?.let { surface(it.view, false) }
    }

    fun userLeft(cid: String, uid: Long) {
        if (uid != me && cid in joined) emit { it.onUserLeave(uid, 1) }
    }

    fun appMsg(rooms: Set<String>, uid: Long, data: ByteArray) {
        if (rooms.any { it in joined }) emit { it.onRecvUserAppMsgData(data.copyOf(), uid.toString()) }
    }

    fun extraInfo(rooms: Set<String>, uid: Long, data: ByteBuffer, dataLen: Int) {
        val cb = extraCallback
        if (cb != null && rooms.any { it in joined }) data.duplicate().let { d -> post { cb.onRecvMediaExtraInfo(uid.toString(), d, dataLen) } }
        players.values.filter { it.extraInfo && uid in it.line.joinUids }.forEach { p ->
            val d = data.duplicate()
            post { p.handler?.onRecvMediaExtraInfo(p, uid.toString(), d, dataLen) }
        }
    }

    /** Whether this client, as listener, hears uid's audio in cid: joined there or subscribed to uid, not muted. */
    fun hears(listener: Long, cid: String, uid: Long) = locked {
        me == listener && Media.channels[cid]?.audio?.contains(uid) == true && settings["allRemoteAudioStopped"] != true &&
            settings["remoteAudioStopped:$uid"] != true && (cid in joined || subs[cid]?.contains(uid.toString()) == true)
    }

    // ---- CDN lines, as the platform reports them

    fun linesChanged(room: String, added: List<LineStreamInfo>, removed: List<LineStreamInfo>) {
        val l = lineListener ?: return
        if (room !in streamRooms) return
        val all = ArrayList(Media.lines[room].orEmpty())
        post {
            if (added.isNotEmpty()) l.arrive?.invoke(ArrayList(added))
            if (removed.isNotEmpty()) l.leave?.invoke(ArrayList(removed))
            l.recommend?.invoke(all)
            if (all.isEmpty()) l.status?.invoke(AudienceCDNStatus.END)
        }
    }

    fun linesEnded(removed: List<LineStreamInfo>) {
        players.entries.filter { e -> removed.any { same(it, e.value.line) } }.forEach { (view, p) ->
            players.remove(view)
            surface(view, false)
            post { p.handler?.onPlayStatus(p, 3, 0) }
        }
    }

    private fun stopPlayer(view: ViewGroup) {
        if (players.remove(view) != null) surface(view, false)
    }

    // ---- broadcast component

    override fun registerAbsThunderEventListener(listener: AbscThunderEventListener) {
        listeners.addIfAbsent(listener)
    }

    override fun unRegisterAbsThunderEventListener(listener: AbscThunderEventListener) {
        listeners.remove(listener)
    }

    override fun setArea(area: Int) { set("area", area) }
    override fun setSceneId(sceneId: Long) { set("sceneId", sceneId) }
    override fun setParameters(options: String) = set("parameters", options)
    override fun setMediaMode(mode: Int) = set("mediaMode", mode)
    override fun setRoomMode(mode: Int) { set("roomMode", mode) }
    override fun updateToken(token: ByteArray) = set("token", token)

    override fun setMediaExtraInfoCallback(callback: IThunderMediaExtraInfoCallback) = locked { extraCallback = callback; 0 }

    /** Hands a message on to the other clients with the rooms this client is in; -1 when it is in none. */
    private fun toOthers(send: (Client, Set<String>) -> Unit) = locked {
        if (joined.isEmpty()) return@locked -1
        val rooms = joined.keys.toSet()
        Media.clients.filter { it !== this }.forEach { send(it, rooms) }
        0
    }

    /** Sent to the members of the rooms this client is in, and to CDN players of lines it is on. */
    override fun sendMediaExtraInfo(data: ByteBuffer, dataLen: Int) = toOthers { c, rooms -> c.extraInfo(rooms, me, data, dataLen) }

    /** Sent to the members of the rooms this client is in. */
    override fun sendUserAppMsgData(msgData: ByteArray) = toOthers { c, rooms -> c.appMsg(rooms, me, msgData) }

    override fun setAudioVolumeIndication(interval: Int, moreThanThd: Int, lessThanThd: Int, smooth: Int) =
        set("playVolumeIndication", intArrayOf(interval, moreThanThd, lessThanThd, smooth))

    override fun enableCaptureVolumeIndication(interval: Int, moreThanThd: Int, lessThanThd: Int, smooth: Int) =
        set("captureVolumeIndication", intArrayOf(interval, moreThanThd, lessThanThd, smooth))

    override fun addSubscribe(roomId: String, uid: String) = locked {
        revealing { subs.getOrPut(roomId) { HashSet() } += uid }
        0
    }

    override fun removeSubscribe(roomId: String, uid: String) = locked { if (subs[roomId]?.remove(uid) == true) 0 else -1 }

    override fun stopLocalAudioStream(stop: Boolean) = locked {
        localAudio = !stop
        joined.keys.forEach { Media.audio(it, me, !stop) }
        0
    }

    override fun stopRemoteAudioStream(uid: String, stop: Boolean) = set("remoteAudioStopped:$uid", stop)
    override fun stopAllRemoteAudioStreams(stop: Boolean) = set("allRemoteAudioStopped", stop)
    override fun enableAudioPlaySpectrum(enable: Boolean) { set("playSpectrum", enable) }
    override fun setAudioSourceType(mode: Int) { set("audioSourceType", mode) }
    override fun setExternalAudioProcessor(eap: Long) { set("externalAudioProcessor", eap) }
    override fun enableCapturePcmDataCallBack(enable: Boolean, sampleRate: Int, channel: Int) { set("capturePcm", if (enable) intArrayOf(sampleRate, channel) else null) }
    override fun enableRenderPcmDataCallBack(enable: Boolean, sampleRate: Int, channel: Int) { set("renderPcm", if (enable) intArrayOf(sampleRate, channel) else null) }
    override fun enableAudioDataIndication(enablePlay: Boolean) { set("audioDataIndication", enablePlay) }
    override fun setAudioConfig(profile: Int, commutMode: Int, scenarioMode: Int) = set("audioConfig", intArrayOf(profile, commutMode, scenarioMode))
    override fun createAudioFilePlayer() = locked { ThunderAudioFilePlayer().also { filePlayer = it } }
    override fun getAudioFilePlayer() = filePlayer

    override fun destroyAudioFilePlayer(audioFilePlayer: ThunderAudioFilePlayer) = locked {
        if (filePlayer === audioFilePlayer) filePlayer = null
        Unit
    }

    override fun setEnableEqualizer(enabled: Boolean) = set("equalizer", enabled)
    override fun setEqGains(gains: IntArray) = set("eqGains", gains.copyOf())
    override fun setEnableReverb(enabled: Boolean) = set("reverb", enabled)
    override fun setReverbExParameter(param: ThunderRtcConstant.ReverbExParameter) = set("reverbParam", param)
    override fun setEnableCompressor(enabled: Boolean) = set("compressor", enabled)
    override fun setCompressorParam(param: ThunderRtcConstant.CompressorParam) = set("compressorParam", param)
    override fun setEnableLimiter(enabled: Boolean) = set("limiter", enabled)
    override fun setLimiterParam(param: ThunderRtcConstant.LimterParam) = set("limiterParam", param)
    override fun setMicVolume(volume: Int) = set("micVolume", volume)
    override fun setSoundEffect(mode: Int) { set("soundEffect", mode) }
    override fun setVoiceChanger(mode: Int) = set("voiceChanger", mode)

    /** Opens the file the saved audio goes to; -1 where it cannot be written. */
    override fun startAudioSaver(fileName: String, saverMode: Int, fileMode: Int) = locked {
        saver?.close()
        // The file is opened but nothing is ever written to it, so it stays empty. The engine, by
        // contrast, records the audio into that file.
        saver = try { FileOutputStream(fileName) } catch (e: IOException) { null }
        if (saver == null) -1 else 0
    }

    /** Closes the saved file; -1 when no saver runs. */
    override fun stopAudioSaver() = locked {
        val running = saver ?: return@locked -1
        saver = null
        running.close()
        0
    }

    // ---- local video

    private fun publishVideo(cid: String) {
        Media.video(cid, me, sizeOf(listOf("ld", "sd", "hd", "fhd")[encoder.publishMode.coerceIn(0, 3)]))
        val elapsed = since(cid)
        emit { it.onFirstLocalVideoFrameSent(elapsed) }
    }

    override fun setVideoEncoderConfig(yyVideoConfig: ThunderVideoEncoderConfiguration) = locked { encoder = yyVideoConfig; 0 }
    override fun enableVideoEngine() = set("videoEngine", true)

    override fun stopLocalVideoStream(stop: Boolean) = locked {
        localVideo = !stop
        joined.keys.forEach { if (stop) Media.video(it, me, null) else publishVideo(it) }
        0
    }

    private fun preview(view: View?) {
        previewing = true
        previewView = view ?: localCanvas?.view
        surface(previewView, true)
        emit { it.onStartPreview() }
    }

    override fun startVideoPreview() = locked { preview(null); 0 }
    override fun startVideoPreview(cid: String, previewView: View) = locked { preview(previewView) }
    override fun startPreview(viewGroup: ViewGroup?, mode: Int, info: AthCatonPromptInfo) = locked { settings["previewMode"] = mode; preview(viewGroup) }

    override fun stopVideoPreview() = locked {
        previewing = false
        surface(previewView, false)
        previewView = null
        0
    }

    override fun stopPreview() { stopVideoPreview() }

    override fun setLocalVideoCanvas(localThunderVideoCanvas: ThunderVideoCanvas) = locked {
        localCanvas = localThunderVideoCanvas
        if (previewing && previewView == null) preview(localThunderVideoCanvas.view)
        0
    }

    override fun setLocalCanvasScaleMode(mode: Int) = set("localScaleMode", mode)
    override fun setLocalVideoMirrorMode(mode: Int) = set("mirrorMode", mode)
    override fun switchFrontCamera(bFront: Boolean) = set("frontCamera", bFront)
    override fun setCustomVideoCamera(activity: Activity?) { set("customCamera", activity != null) }
    override fun setRecordModePicture(mode: Boolean) { set("recordModePicture", mode) }
    override fun observeLivePublishQuality(startReport: Boolean, iLivePublishQualityListener: ILivePublishQualityListener?) { set("publishQuality", if (startReport) iLivePublishQualityListener else null) }
    override fun isPushToCDN(mediaType: MediaType?, push: Boolean) { set("pushToCdn:$mediaType", push) }

    // ---- remote video

    /** A canvas for a uid whose video this client sees starts playing at once, else when that video comes. */
    override fun setRemoteVideoCanvas(remoteView: ThunderVideoCanvas) = locked {
        canvases[remoteView.uid] = remoteView
        visible().firstOrNull { it.second.toString() == remoteView.uid }?.let { play(remoteView, it.first, it.third) }
        0
    }

    override fun setRemoteCanvasScaleMode(uid: String, mode: Int) = set("remoteScaleMode:$uid", mode)
    override fun setRemotePlayType(playType: Int) { set("remotePlayType", playType) }

    override fun stopRemoteVideoStream(uid: String, stop: Boolean) = locked {
        revealing { if (stop) mutedVideo += uid else mutedVideo -= uid }
        0
    }

    override fun stopAllRemoteVideoStreams(stop: Boolean) = locked {
        revealing { allVideoMuted = stop }
        0
    }

    override fun setMultiVideoViewAmount(amount: Int) { set("multiVideoAmount", amount) }

    override fun startMultiRemotePreview(sid: String, remoteUid: String, renderMode: Int) = locked {
        setRemoteVideoCanvas(ThunderVideoCanvas(settings["multiContainer"] as View?, renderMode, remoteUid))
        Unit
    }

    override fun stopMultiRemotePreview(sid: String, remoteUid: String) = locked {
        canvases.remove(remoteUid)?.let { surface(it.view, false) }
        Unit
    }

    override fun updateMultiVideoViewLayoutParam(
        videoPositionWrappers: ArrayList<VideoPositionWrapper>, bgPositionWrapper: VideoPositionWrapper?,
        bgBitmap: Bitmap?, viewContainer: ViewGroup?
    ) = locked {
        settings["multiLayout"] = ArrayList(videoPositionWrappers)
        settings["multiContainer"] = viewContainer
    }

    // ---- watch component

    override fun enableAudioDataIndication(viewGroup: ViewGroup, enablePlay: Boolean) = set("playerAudioData", enablePlay)
    override fun setAudioVolumeIndication(viewGroup: ViewGroup, interval: Int, moreThanThd: Int, lessThanThd: Int, smooth: Int) =
        set("playerVolumeIndication", intArrayOf(interval, moreThanThd, lessThanThd, smooth))
    override fun enableRenderPcmDataCallBack(viewGroup: ViewGroup, enable: Boolean, sampleRate: Int, channel: Int) =
        set("playerRenderPcm", if (enable) intArrayOf(sampleRate, channel) else null)

    /** The video publishers of the rooms this client is in, numbered in order. */
    override fun getMicInfos() = locked {
        val infos = HashMap<Int, LiveInterconnectStreamInfo>()
        joined.keys.forEach { cid -> Media.ch(cid).video.keys.forEach { infos[infos.size] = LiveInterconnectStreamInfo(it, cid) } }
        infos
    }

    override fun registerBroadcastByStreamRoomId(streamRoomId: String, roomInfV2Msg: String?, callback: IDataCallback<Int?>?) = locked {
        streamRooms += streamRoomId
        post { callback?.onDataLoaded(0) }
        linesChanged(streamRoomId, Media.lines[streamRoomId].orEmpty(), emptyList())
    }

    override fun unRegisterBroadcastByStreamRoomId(streamRoomId: String, callback: IDataCallback<Int?>?) = locked {
        val had = streamRooms.remove(streamRoomId)
        post { if (had) callback?.onDataLoaded(0) else callback?.onDataNotAvailable(-1, "$streamRoomId is not registered") }
    }

    /** The lambda fills a new listener; it gets the lines of every registered stream room at once. */
    override fun setLineStreamInfoListener(listener: (info: AudienceLineStreamInfoListener?) -> Unit) = locked {
        lineListener = AudienceLineStreamInfoListener().also(listener)
        streamRooms.forEach { linesChanged(it, Media.lines[it].orEmpty(), emptyList()) }
    }

    override fun getAudienceCDNStatus() = locked {
        if (streamRooms.any { !Media.lines[it].isNullOrEmpty() }) AudienceCDNStatus.START else AudienceCDNStatus.END
    }

    override fun startPreload(lineStreamInfo: LineStreamInfo) { set("preload", Media.offered(lineStreamInfo)) }
    override fun stopPreload() { set("preload", null) }
    override fun setBlitzSceneId(sceneId: Long) { set("blitzSceneId", sceneId) }
    override fun updateATHCdnPlayerConfig(config: WatchComponentApi.ATHCdnPlayerConfig) { set("cdnPlayerConfig", config) }

    /** A line the stream room offers plays (onVideoPlay, onVideoSizeChanged, the mix layout); any other gives onPlayerError. */
    override fun setBlitzMediaPlayer(
        viewGroup: ViewGroup, lineStreamInfo: LineStreamInfo, isAutoSwitchCodeRate: Boolean?,
        playerStatisticsInfo: PlayerStatisticsInfo, enableMediaExtraInfoCallBack: Boolean,
        athMediaPlayerEventHandler: AbsMediaPlayerEventHandler?
    ) = locked {
        stopPlayer(viewGroup)
        val p = Player(lineStreamInfo, athMediaPlayerEventHandler, enableMediaExtraInfoCallBack)
        if (Media.offered(lineStreamInfo) == null) {
            Media.log("$lineStreamInfo is not offered", false)
            post { p.handler?.onPlayerError(p, 1, 0) }
            return@locked
        }
        players[viewGroup] = p
        surface(viewGroup, true)
        val size = sizeOf(lineStreamInfo.streamDefinition)
        val mix = Media.mix(lineStreamInfo.streamRoomId, size)
        // Only the player events are posted. No stream is fetched or decoded, and the view gets an
        // empty SurfaceView rather than the line's picture and sound.
        post {
            p.handler?.onVideoPlay(p, size[0], size[1], (SystemClock.elapsedRealtime() - p.start).toInt())
            p.handler?.onVideoSizeChanged(p, size[0], size[1])
            if (mix.isNotEmpty()) p.handler?.onATHRecMixVideoInfo(p, size[0], size[1], 0, mix)
        }
    }

    override fun stopBlitzMediaPlayer(viewGroup: ViewGroup, type: WatchComponentApi.CdnStopType) = locked { stopPlayer(viewGroup) }
}
