/*
 * Keeps one state container and at most one watcher per uid for a voice room's video streams, and
 * starts, switches, preloads and stops CDN and Thunder playback through those watchers. Public
 * entry points such as watchLive, watchPreviewLive, preWatchCdnLive and changeToCodeRate all go
 * through getOrCreateContainer and then getOrCreateWatcher, which builds or swaps the watcher to
 * match the stream type and wires it to this manager's forwarding listeners. Each watcher reports
 * play, size and failure events back to those forwarders, which fan them out to the single
 * listeners and the registered lists. The stateLock and watcherLock guard iteration over the two
 * maps, and onDestroy destroys every watcher before clearing the containers.
 */
package com.yy.voice.mediav1impl.room

import android.content.Context
import android.view.ViewGroup
import com.thunder.livesdk.video.ThunderPlayerView
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.base.logger.MLog
import com.yy.hiyo.videorecord.IVideoPlayService
import com.yy.hiyo.voice.base.mediav1.bean.CdnStreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.From
import com.yy.hiyo.voice.base.mediav1.bean.State
import com.yy.hiyo.voice.base.mediav1.bean.StateContainer
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.StreamType
import com.yy.hiyo.voice.base.mediav1.bean.ThunderVideoStreamInfo
import com.yy.hiyo.voice.base.mediav1.protocal.IWatcherManager
import com.yy.hiyo.voice.base.mediav1.protocal.OnParseVideoFailCallback
import com.yy.hiyo.voice.base.mediav1.protocal.OnVideoPlayListener
import com.yy.hiyo.voice.base.mediav1.protocal.OnVideoSizeChangeListener
import com.yy.hiyo.voice.base.mediav1.protocal.OnWatchVideoFailCallback
import com.yy.hiyo.voice.base.mediav1.protocal.ParseFail
import com.yy.hiyo.voice.base.mediav1.protocal.WatchFail
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.mediav1impl.StreamSelector
import com.yy.voice.mediav1impl.watcher.BaseWatcher
import com.yy.voice.mediav1impl.watcher.CdnWatcher
import com.yy.voice.mediav1impl.watcher.InfoFetcher
import com.yy.voice.mediav1impl.watcher.SimpleThunderWatcher
import com.yy.voice.mediav1impl.watcher.WatchConfig
import com.yy.voice.yyvoicemanager.yyvoicesdk.AudioStreamControl
import com.yy.voice.yyvoicemanager.yyvoicesdk.VoiceSdkHelper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.LazyThreadSafetyMode
import tv.athena.live.api.wath.bean.LineStreamInfo
import tv.athena.live.component.business.utils.ATHVideoUtils

class VoiceRoomLiveManager(
        private val cid:String,
        val liveService: ILiveService,
        context: Context,
        contact: RoomContact
) : BaseLiveManager(context, contact), IWatcherManager {

    init {
        // Init blocks and property initializers run in textual order, so the video play SDK is
        // initialized before any field declared below exists.
        ServiceManagerProxy.getService(IVideoPlayService::class.java).initVideoPlaySdk(null)
    }

    private val logTag = "VoiceRoomLiveManager_${cid}"

    /**
     * Keyed by uid; entries are created on demand by getOrCreateContainer and are removed only by
     * the clear() in onDestroy.
     */
    private val stateContainers = ConcurrentHashMap<String, StateContainer>()

    private val stateLock = Any()

    /**
     * Points at the container last used by preWatchCdnLive or watchLive; getCurrentWatchingLive,
     * getCacheWatchView and the size replay in registerOnVideoSizeChangeListener read it.
     */
    private var currentContainer: StateContainer? = null

    private var videoPlayListener: OnVideoPlayListener? = null
    private var watchFailCallback: OnWatchVideoFailCallback? = null
    private var parseFailCallbacks = CopyOnWriteArrayList<OnParseVideoFailCallback?>()

    /**
     * Keyed by uid, so a uid maps to at most one watcher; getOrCreateWatcher replaces the entry
     * when the stream type changes.
     */
    private val watchers = ConcurrentHashMap<String, BaseWatcher>()

    private val watcherLock = Any()

    /**
     * One shared preview view is created the first time preWatchCdnLive, getPreVideoView or
     * getCacheWatchView touches it, and it is reused for every preview after that.
     */
    private val mPreVideoPlayView: ThunderPlayerView by lazy(LazyThreadSafetyMode.SYNCHRONIZED){
        ThunderPlayerView(context)
    }

    fun setOnVideoPlayListener(l: OnVideoPlayListener) {
        this.videoPlayListener = l
    }

    override fun preWatchCdnLive(streamInfo: CdnStreamInfo) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(logTag, "preWatchCdnLive streamInfo:$streamInfo")
        }
        // The container is marked PREVIEW and made current before preloading, so state queries
        // made during the preload already see it.
        val container = getOrCreateContainer(streamInfo.uid)
        currentContainer = container
        container.from = From.PREVIEW
        getOrCreateWatcher(streamInfo,container)
                .preLoad(streamInfo, mPreVideoPlayView)
    }

    /**
     * An AudioStreamControl is pushed to every existing watcher under watcherLock. Watchers
     * created later get it in getOrCreateWatcher.
     */
    override fun setWatchLiveCallback(callback: Any) {
        super.setWatchLiveCallback(callback)
        if(callback is AudioStreamControl){
            synchronized(watcherLock){
                watchers.forEach {
                    it.value.setAudioStreamControl(callback)
                }
            }
        }
    }

    private fun getWatcher(uid: String): BaseWatcher?{
        return watchers[uid]
    }

    private fun getOrCreateWatcher(info: StreamInfo,container: StateContainer): BaseWatcher{
        // An existing watcher is reused only if its class matches the stream type. For example, if
        // uid "42" holds a SimpleThunderWatcher and a CdnStreamInfo arrives, the old watcher is
        // destroyed and a new CdnWatcher takes its map slot.
        val watcher = watchers[info.uid]?.let {
            when{
                info is CdnStreamInfo && it !is CdnWatcher -> {
                    it.onDestroy()
                    CdnWatcher(cid,liveService, container,contact).apply {
                        watchers[info.uid] = this
                    }
                }
                info is ThunderVideoStreamInfo && it !is SimpleThunderWatcher -> {
                    it.onDestroy()
                    SimpleThunderWatcher(cid,liveService,container,contact).apply {
                        watchers[info.uid] = this
                    }
                }
                else -> {
                    it
                }
            }
        } ?: run {
            // With no watcher for the uid, one is built from the stream type. Any StreamInfo that
            // is neither CdnStreamInfo nor ThunderVideoStreamInfo yields null here, and the !!
            // then throws, so callers must pass one of those two types.
            when(info){
                is CdnStreamInfo ->CdnWatcher(cid,liveService, container,contact).apply {
                    watchers[info.uid] = this
                }
                is ThunderVideoStreamInfo->{
                    SimpleThunderWatcher(cid,liveService,container,contact).apply {
                        watchers[info.uid] = this
                    }
                }
                else -> null
            }
        }!!
        //set callback
        watcher.setOnVideoPlayListener(playListener)
        // Listeners are set again on every call, reused watchers included, so each watcher reports
        // to this manager's forwarders and picks up the current audio control and rate source.
        watcher.setOnVideoSizeChangeListener(videoSizeCallback)
        watcher.setOnWatchVideoFailCallback(watchFailListener)
        watcher.setAudioStreamControl(audioStreamControl())
        // infoFetcher may be null here. When rateInfo() is non-null it is applied second and so
        // replaces the fetcher.
        watcher.setCodeRateInfo(infoFetcher)
        rateInfo()?.let {
            watcher.setCodeRateInfo(it)
        }
        return watcher
    }

    /**
     * A missing uid gets a fresh StateContainer(null) that is stored before it is returned, so
     * later lookups for that uid return the same object.
     */
    private fun getOrCreateContainer(uid: String): StateContainer{
        return stateContainers[uid] ?: run {
            StateContainer(null).apply {
                stateContainers[uid] = this
            }
        }
    }

    /**
     * True when any container is PLAYING, whatever its From, so non-preview playback counts as
     * well.
     */
    override fun isPlayingPreVideo(): Boolean {
        return stateContainers.values.find {
            it.state == State.PLAYING
        } != null
    }

    override fun isCdnPlaying(uid: String): Boolean {
        return stateContainers[uid]?.watchingStream is CdnStreamInfo
    }

    override fun hasCdnPlay(): Boolean {
        return stateContainers.filterValues { it.watchingStream is CdnStreamInfo }.isNotEmpty()
    }

    /**
     * True only while no container exists. Containers appear on the first preWatchCdnLive or
     * watchLive and disappear only in onDestroy.
     */
    override fun waitStartWatch(): Boolean {
        return stateContainers.isEmpty()
    }

    override fun watchLive(streamInfo: StreamInfo, container: ViewGroup?, from: From) {
        MLog.info(logTag,"watchLive stream:$streamInfo, v:$container, isDestroy:${isDestroy()}")
        // A null view or a destroyed manager returns without creating a container, so state
        // queries stay unchanged.
        if (container == null) {
            return
        }
        if(isDestroy()){
            return
        }
        val stateContainer = getOrCreateContainer(streamInfo.uid)
        stateContainer.from = from
        currentContainer = stateContainer
        // Only CHANGE_CODE_RATE enables isAutoRetryStream. Every source mutes remote audio
        // according to its own mutateVoice flag, and none shows failure tips or retries.
        val watchConfig = when (from) {
            From.CHANGE_CODE_RATE -> {
                WatchConfig(watchFailedTips = false,
                        retry = false,
                        isAutoRetryStream = true,
                        mutedRemoteAudio = from.mutateVoice)
            }
            else -> {
                WatchConfig(watchFailedTips = false,
                        retry = false,
                        isAutoRetryStream = false,
                        mutedRemoteAudio = from.mutateVoice)
            }
        }
        getOrCreateWatcher(streamInfo,stateContainer).startWatch(container, streamInfo,watchConfig)
    }

    /**
     * Parses middleware stream info, picks the "sd" line and plays it as a CDN stream tagged
     * EXT_LIST_PREVIEW. Each failed step reports a ParseFail to the registered parse callbacks and
     * stops.
     */
    fun watchPreviewLive(middleWareInfo: String, container: ViewGroup) {
        if(MLog.isLogLevelBlowInfo()){
            MLog.info(logTag,"loadExtVideo info: $middleWareInfo, container:$container")
        }

        // Logs the error and then forwards it through parseFailListener, which loops over
        // parseFailCallbacks.
        fun reportParseFail(type: ParseFail,errorMsg:String){
            MLog.error(logTag, errorMsg)
            parseFailListener.onParseVideoFailCallback(type,errorMsg)
        }

        if (middleWareInfo.isEmpty()) {
            reportParseFail(ParseFail.ERR_INPUT_ERROR,"argument invalid. cid or middleWare is null or empty.")
            return
        }
        val streams = ATHVideoUtils.parseLineStreamInfo(middleWareInfo)
        if (streams.isNullOrEmpty()) {
            reportParseFail(ParseFail.ERR_NO_CDN,"midwareinfo parse without cdn info")
            return
        }
        val cdn = StreamSelector.findLineStreamByRate("sd", streams)
        cdn ?: run {
            reportParseFail(ParseFail.ERR_NO_CDN,"get cdn from list error")
            return
        }
        // The uid is the first join uid normalized through Long, so "007" becomes "7", or "0" when
        // the list is empty. A non-numeric join uid throws NumberFormatException.
        val cdnInfo = CdnStreamInfo(StreamType.STREAM_TYPE_CDN_AV,
                if(cdn.joinUids.isEmpty()) {"0"
                } else {cdn.joinUids[0].toLong().toString()},
                cdn, cdn.streamDefinition)

        watchLive(cdnInfo, container, From.EXT_LIST_PREVIEW)
    }

    fun hasVideoPlaying(): Boolean {
        return stateContainers.values.find {
            it.state == State.PLAYING
        } != null
    }

    /**
     * Under stateLock, the view of the last CDN container with a view, in map iteration order, is
     * kept. If none matches, null is passed to enableAudioIndication.
     */
    override fun enableAudioPlaySpectrum(enable: Boolean) {
        var container: ViewGroup? = null
        synchronized(stateLock) {
            stateContainers.values.forEach {entry ->
                if (entry.watchingStream is CdnStreamInfo && entry.watchingView != null) {
                    container = entry.watchingView
                }
            }
        }
        VoiceSdkHelper.enableAudioIndication(liveService,enable,container)

    }

    /**
     * Only stops the watcher. The watcher and its container stay in their maps, so the uid can be
     * watched again through getOrCreateWatcher.
     */
    override fun stopWatchLive(uid: String) {
        val container = stateContainers[uid]
        if(MLog.isLogLevelBlowInfo()){
            MLog.info(logTag,"stopWatchLive uid:$uid, state:$container")
        }
        getWatcher(uid)?.stop()
    }

    /**
     * Delegates to stopWatchCdn, which destroys every CDN watcher that has a view, not just the
     * preview one.
     */
    fun stopPreviewLive() {
        if(MLog.isLogLevelBlowInfo()){
            MLog.info(logTag, "stopPreviewVideo")
        }
        stopWatchCdn()
    }

    /**
     * Takes a Long uid and looks it up by its decimal string. It is true only for PLAYING or
     * LOADING with a view attached, and false for an unknown uid.
     */
    fun isLoadingOrWatching(uid: Long): Boolean {
        val stateContainer = stateContainers[uid.toString()]
        val state = stateContainer?.state ?: return false
        if ((state == State.PLAYING || state == State.LOADING)
                && stateContainer.watchingView != null
        ) {
            return true
        } else {
            return false
        }
    }

    override fun getCurrentWatchingLive(): StateContainer? {
        return currentContainer
    }

    /**
     * Switches rate only for CDN streams whose uid already has a view, replaying into that same
     * view with CHANGE_CODE_RATE so auto retry is on.
     */
    override fun changeToCodeRate(find: StreamInfo) {
        if(MLog.isLogLevelBlowInfo()){
            MLog.info(logTag, "changeToCodeRate find:$find")
        }
        val stateContainer = stateContainers[find.uid]
        val container = stateContainer?.watchingView
        if (find is CdnStreamInfo && container != null) {
            watchLive(find, container, From.CHANGE_CODE_RATE)
        }
    }

    fun setPreviewTotalShow() {

    }

    /**
     * Reading this forces creation of the lazy preview view, so it never returns null.
     */
    override fun getPreVideoView(): ViewGroup? {
        return mPreVideoPlayView
    }

    private val videoSizeListeners = CopyOnWriteArrayList<OnVideoSizeChangeListener?>()
    private val videoPlayListeners = CopyOnWriteArrayList<OnVideoPlayListener?>()
    private val watchFailCallbacks = CopyOnWriteArrayList<OnWatchVideoFailCallback?>()

    /**
     * A listener already in the list is ignored. With notifyWhenAdd, the current container's size
     * is replayed at once if it is valid, using uid "" when it has no watching stream.
     */
    override fun registerOnVideoSizeChangeListener(
        listener: OnVideoSizeChangeListener?,
        notifyWhenAdd: Boolean
    ) {
        if (videoSizeListeners.contains(listener)) {
            return
        }
        videoSizeListeners.add(listener)
        if (notifyWhenAdd && currentContainer?.hasValidSize() == true) {
            currentContainer?.let {stateContainer ->
                listener?.onVideoSizeChangeListener(
                    stateContainer.watchingStream?.uid ?: "", stateContainer.width,
                    stateContainer.height, stateContainer.rotation
                )
            }

        }
    }

    override fun unregisterOnVideoSizeChangeListener(listener: OnVideoSizeChangeListener?) {
        videoSizeListeners.remove(listener)
    }

    /**
     * A new listener immediately gets onVideoPlay for every container that is already playing,
     * read under stateLock so the map is not being cleared mid-loop.
     */
    override fun registerOnVideoPlayListener(listener: OnVideoPlayListener?) {
        if (videoPlayListeners.contains(listener)) {
            return
        }
        videoPlayListeners.add(listener)
        synchronized(stateLock) {
            stateContainers.forEach {
                if (it.value.isPlaying()) {
                    listener?.onVideoPlay(it.value.watchingStream!!)
                }
            }
        }
    }

    override fun unregisterOnVideoPlayListener(listener: OnVideoPlayListener?) {
        videoPlayListeners.remove(listener)
    }

    /**
     * Duplicate registrations are skipped, so each callback is invoked at most once per failure.
     */
    override fun registerOnWatchVideoFailCallback(callback: OnWatchVideoFailCallback?) {
        if (!watchFailCallbacks.contains(callback)) {
            watchFailCallbacks.add(callback)
        }
    }

    override fun unRegisterOnWatchVideoFailCallback(callback: OnWatchVideoFailCallback?) {
        watchFailCallbacks.remove(callback)
    }

    fun setOnWatchFailCallback(onWatchFailCallback: OnWatchVideoFailCallback) {
        this.watchFailCallback = onWatchFailCallback
    }

    /**
     * addIfAbsent gives the same duplicate-free rule as the other registration methods.
     */
    fun registerOnParseVideoFailCallback(callback: OnParseVideoFailCallback?) {
        parseFailCallbacks.addIfAbsent(callback)
    }

    fun unRegisterOnParseVideoFailCallback(callback: OnParseVideoFailCallback?) {
        parseFailCallbacks.remove(callback)
    }

    /**
     * Falls back to the shared preview view when nothing is current or the current container has
     * no view.
     */
    fun getCacheWatchView(): ViewGroup? {
        return getCurrentWatchingLive()?.watchingView ?: getPreVideoView()
    }

    override fun onJoinSuccess() {
        super.onJoinSuccess()
    }

    /**
     * Watchers are destroyed first, and each remaining view's CDN player is stopped with its
     * From before the containers are cleared. After clear(), waitStartWatch() reports true again.
     */
    override fun onDestroy() {
        super.onDestroy()
        synchronized(watcherLock){
            watchers.forEach {
                it.value.onDestroy()
            }
        }
        synchronized(stateLock){
            stateContainers.forEach {
                if(it.value.watchingView != null){
                    VoiceSdkHelper.stopCdnPlay(liveService,it.value.watchingView,it.value.from)
                }
            }
            stateContainers.clear()
        }
        // Only the size listeners and parse callbacks are cleared here; the play listeners and
        // watch-fail callbacks stay registered.
        videoSizeListeners.clear()
        parseFailCallbacks.clear()
    }

    /**
     * Destroys, under watcherLock, only CdnWatchers whose state still has a view; Thunder watchers
     * and view-less CDN watchers are left running. Destroyed watchers stay in the map until
     * getOrCreateWatcher replaces them.
     */
    override fun stopWatchCdn() {
        synchronized(watcherLock){
            watchers.forEach {
                if(it.value is CdnWatcher && it.value.watcherState.watchingView != null){
                    if(MLog.isLogLevelBlowInfo()){
                        MLog.info(logTag, "stopWatchCdn stream:${it.value.watcherState.watchingStream}")
                    }
                    it.value.onDestroy()
                }
            }
        }
    }

    private var lastPreloadStream: StreamInfo? = null

    override fun preLoadStream(find: StreamInfo?) {
        if(MLog.isLogLevelBlowInfo()){
            MLog.info(logTag, "preLoadStream find:$find")
        }
        // Returns unless find is a CdnStreamInfo whose lineInfo is a LineStreamInfo, so
        // lastPreloadStream changes only when a preload is actually issued.
        val lineInfo = ((find as? CdnStreamInfo)?.lineInfo as? LineStreamInfo) ?: return
        lastPreloadStream = find
        VoiceSdkHelper.preloadLineStream(liveService,lineInfo)
    }


    /**
     * Applied to a watcher only inside getOrCreateWatcher, so setInfoFetcher reaches an existing
     * watcher on the next watch call for its uid.
     */
    private var infoFetcher: InfoFetcher? = null

    fun setInfoFetcher(fetcher: InfoFetcher){
        infoFetcher = fetcher
    }

    // forwards size changes from the watchers to the registered listeners
    private val videoSizeCallback = object : OnVideoSizeChangeListener {
        override fun onVideoSizeChangeListener(uid: String, width: Int, height: Int, rotation: Int) {
            videoSizeListeners.forEach {
                it?.onVideoSizeChangeListener(uid, width, height, rotation)
            }
        }
    }

    // forwards play events to the single listener and the registered listeners
    private val playListener = object : OnVideoPlayListener {
        override fun onVideoPlay(streamInfo: StreamInfo) {
            // The single listener set by setOnVideoPlayListener is notified before the registered
            // list.
            videoPlayListener?.onVideoPlay(streamInfo)
            videoPlayListeners.forEach {
                it?.onVideoPlay(streamInfo)
            }
        }
    }

    // forwards watch failures to the single callback and the registered callbacks
    private val watchFailListener = object : OnWatchVideoFailCallback {
        override fun onWatchFailCallback(state: StateContainer, reason: WatchFail, msg: String?) {
            // The callback from setOnWatchFailCallback runs first, then each registered callback
            // gets the same container, reason and message.
            watchFailCallback?.onWatchFailCallback(state, reason, msg)
            watchFailCallbacks.forEach {
                it?.onWatchFailCallback(state, reason, msg)
            }
        }
    }

    // forwards parse failures to the registered callbacks
    private val parseFailListener = object : OnParseVideoFailCallback {
        override fun onParseVideoFailCallback(type: ParseFail, errorMsg: String) {
            // Null entries are allowed in the list and are skipped by the safe call.
            parseFailCallbacks.forEach {
                it?.onParseVideoFailCallback(type, errorMsg)
            }
        }
    }

}
