/*
 * Runs one media room identified by cid: it joins and leaves it through a single live service and
 * lazily builds a stream manager and a watcher manager, which it keeps in a shared service list,
 * plus a voice manager, all reading the same room data. What to watch is decided by a watch-live
 * strategy, created on first use as Official or Personal depending on the room, which reports
 * stream open and close through notifyStreamOpen. Stream arrivals from the stream manager drive
 * preloading and automatic "sd" to "hd" upgrades. Watcher callbacks drive quality reports and
 * failure notices, and live-service events fan join results out to the service list. join()
 * registers the event listener and starts the strategy; leave() unregisters it, stops and drops
 * the strategy, and clears the callbacks and the pending link check.
 */
package com.yy.voice.mediav1impl.room

import android.os.SystemClock
import android.view.ViewGroup
import android.widget.Toast
import com.yy.appbase.callback.ICommonCallback
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.SettingFlags
import com.yy.base.utils.StringUtils
import com.yy.base.utils.SystemUtils
import com.yy.base.utils.ToastUtils
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback
import com.yy.hiyo.voice.base.channelvoice.OnWatchStateListener
import com.yy.hiyo.voice.base.mediav1.bean.CdnStreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.From
import com.yy.hiyo.voice.base.mediav1.bean.IGameVoiceRoomHandler
import com.yy.hiyo.voice.base.mediav1.bean.IMediaInterface
import com.yy.hiyo.voice.base.mediav1.bean.IMediaRoom
import com.yy.hiyo.voice.base.mediav1.bean.MediaRoomData
import com.yy.hiyo.voice.base.mediav1.bean.StateContainer
import com.yy.hiyo.voice.base.mediav1.bean.StreamHolder
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.StreamType
import com.yy.hiyo.voice.base.mediav1.bean.ThunderVideoStreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.isCdnVideoType
import com.yy.hiyo.voice.base.mediav1.callback.StreamStatusListener
import com.yy.hiyo.voice.base.mediav1.protocal.IBaseMediaService
import com.yy.hiyo.voice.base.mediav1.protocal.IStreamManager
import com.yy.hiyo.voice.base.mediav1.protocal.IVoiceManager
import com.yy.hiyo.voice.base.mediav1.protocal.IWatcherManager
import com.yy.hiyo.voice.base.mediav1.protocal.OnVideoPlayListener
import com.yy.hiyo.voice.base.mediav1.protocal.OnWatchVideoFailCallback
import com.yy.hiyo.voice.base.mediav1.protocal.WatchFail
import com.yy.hiyo.voice.base.mediav1.protocal.WatchLiveStrategy
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.hiyo.voice.base.mediav1.service.IMediaRoomService
import com.yy.voice.mediav1impl.StreamSelector
import com.yy.voice.mediav1impl.LiveComponentFactory
import com.yy.voice.mediav1impl.preload.PreloadManager
import com.yy.voice.mediav1impl.preload.Preloader
import com.yy.voice.mediav1impl.watcher.CodeRateInfo
import com.yy.voice.mediav1impl.watcher.strategy.FallbackWatchLiveStrategy
import com.yy.voice.mediav1impl.watcher.strategy.WatchLiveStrategyFactory
import com.yy.voice.yyvoicemanager.StatReporter
import com.yy.voice.yyvoicemanager.yyvoicesdk.AudioStreamControl
import com.yy.voice.yyvoicemanager.yyvoicesdk.VoiceSdkHelper
import com.yy.yylite.commonbase.hiido.HiidoStatis
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The cid passed to the superclass is also handed to every manager and compared against room names
 * in join events.
 */
class VoiceRoomImpl(cid: String, mediaInterface: IMediaInterface) : IMediaRoom(cid, mediaInterface) {
    /**
     * Adding cid to the tag lets log lines from several rooms be told apart.
     */
    private val logTag = "VoiceRoom_$cid"
    /**
     * Values for mCurrentState: idle is the start value, prefetchVideo sets preload, the first
     * preload arrival sets watching, each video play sets switching, and leave sets left.
     */
    private val mIdleState: Int = 0
    private val mPreloadState: Int = 1
    private val mWatchingState: Int = 2
    private val mSwitchingState: Int = 3
    private val mLeftState: Int = 4
    private var mCurrentState = mIdleState
    /**
     * Set by stopCdnWatch and cleared by bizChangeToVideoMode; while set, preload arrivals still
     * pick a stream and advance the state but skip the actual preload.
     */
    private var mPauseAllPendingWatch = false
    /**
     * True after a ThunderVideoStreamInfo target, switchBroadcast, or a CDN_AV onNoStream; cleared
     * by stopWatchLive and leave. audienceCheckWatchLinkValid decides its answer from this flag.
     */
    private var mThunderWatched = false
    /**
     * Holds a value only when the given callback is an AudioStreamControl; it is passed to the
     * current services and to managers created later.
     */
    private var mWatchLiveCallback: AudioStreamControl? = null
    private var mLiveService: ILiveService =
        LiveComponentFactory.createLiveService()
    /**
     * Only the stream and watcher managers are added. Copy-on-write lets the loops in join, leave
     * and the event callbacks run while a manager is being added.
     */
    private val mServices: CopyOnWriteArrayList<IBaseMediaService>
    private var mStreamManager: IStreamManager? = null
    private var mVideoManager: IWatcherManager? = null
    /**
     * Lazy, so the data provider declared further down is already set when the block first runs.
     */
    private val mVoiceRoomVoiceManager by lazy {
        VoiceRoomVoiceManager(
            cid,
            mLiveService,
            mediaInterface.getContext(),
            mVoiceRoomDataProvider
        )
    }
    /**
     * Creating this handler also creates the voice manager it wraps.
     */
    private val mGameVoiceRoomHandler by lazy {
        GameVoiceRoomHandler(
            cid,
            mLiveService,
            mVoiceRoomVoiceManager
        )
    }
    /**
     * Every manager reads the same mRoomData through this getter, so changes made by
     * setEnterEntry, setSceneId or setCdnHasPlayFail reach them.
     */
    private val mVoiceRoomDataProvider: RoomContact = object : RoomContact {
        override val roomData: MediaRoomData
            get() = mRoomData
    }
    /**
     * Moves NONE to JOINING in join, to SUCCESS or FAIL on live events, and to LEAVE in leave.
     */
    private var mJoinState = JoinRoomState.NONE
    /**
     * Blocks a second prefetchVideo; only join resets it.
     */
    private var mPrefetched = false
    private var mPreLoadStream: StreamInfo? = null
    private var mStartTs: Long = 0
    /**
     * Last requested code rate; an empty value or "sd" turns off the automatic upgrade check.
     */
    private var mCodeRate: String = ""
    private var mCallback: OnNoMatchCodeRateCallback? = null
    private var mPreloader: Preloader? = null
    private val mRoomData: MediaRoomData = MediaRoomData()
    private var mWatchListener: OnWatchStateListener? = null
    /**
     * Registered on the stream manager in init.
     */
    private val mStreamListener = object : StreamStatusListener {
        override fun onStreamArrive(
            holder: StreamHolder,
            added: List<StreamInfo>,
            type: StreamType
        ) {
            MLog.info(
                logTag,
                "onStreamArrive state:$mCurrentState, added:$added, type:$type, isPreLoad:$mPrefetched, holder:$holder, mPauseAllPendingWatch:$mPauseAllPendingWatch, mCuUid:${getCurrentLiveAnchor()}"
            )
            //预加载流信息
            if (mCurrentState == mPreloadState && isCdnVideoType(type)) {
                // Only the first arrival that has streams during preload picks a stream; switching
                // to watching state makes later arrivals skip this block.
                if (added.isNotEmpty() && mPrefetched) {
                    // The preload rate comes from the global media room service, not from
                    // mCodeRate.
                    val preloadCodeRate =
                        ServiceManagerProxy.getService(IMediaRoomService::class.java).preloadCodeRate
                    mPreLoadStream =
                        StreamSelector.selectStream(preloadCodeRate, added)
                    if (!mPauseAllPendingWatch) {
                        mPreloader?.preload(mPreLoadStream)
                    }
                    mCurrentState = mWatchingState
                }
            }
            // Reports the time since mStartTs with code "0" for every CDN_AV arrival, whether or
            // not it came from a preload.
            if (type == StreamType.STREAM_TYPE_CDN_AV) {
                val interval = SystemClock.elapsedRealtime() - mStartTs
                HiidoStatis.reportAppMonitorReturnCode("live/streamselect", interval, "0")
            }
            // Checked on every arrival so an "hd" stream that appears later can replace an "sd"
            // watch.
            checkHighQualityUpgrade()
        }

        // Example: mCodeRate "hd", the current watch has a view and plays "sd", and the holder now
        // has an "hd" CdnStreamInfo, so the first such stream is switched to. With mCodeRate "sd"
        // or empty it returns at once.
        private fun checkHighQualityUpgrade() {
            if (StringUtils.isEmpty(mCodeRate) || "sd" == mCodeRate) return
            val state = getWatcherManager()?.currentWatchingLive
            val codeRate = state?.watchingStream?.codeRate
            if (state?.watchingView != null && "sd" == codeRate) {
                val streams = getStreamManager()?.streamHolder?.streams
                val target = streams?.find {
                    it is CdnStreamInfo && it.codeRate == "hd"
                }
                if (target != null) {
                    //高清上线，切换到高清
                    getWatcherManager()?.changeToCodeRate(target)
                    // The toast only shows where the environment settings are shown.
                    if (SystemUtils.isShowEnvSetting()) {
                        ToastUtils.showToast(
                            RuntimeContext.sApplicationContext,
                            "主播高清开播，切换到高清观看！！",
                            Toast.LENGTH_SHORT
                        )
                    }
                }
            }
        }

        override fun onNoStream(holder: StreamHolder, type: StreamType) {
            if (MLog.isLogLevelBlowInfo()) MLog.info(
                logTag,
                "onNoStream type:$type, holder:$holder"
            )
            // Flags the source path as watched before replaying the stored link check, so the
            // replay answers with that flag set. Clearing after run() also drops the runnable the
            // replay stores again, so each stored check replays once.
            if (type == StreamType.STREAM_TYPE_CDN_AV) {
                mThunderWatched = true
                pendingRunnable?.run()
                pendingRunnable = null
            }
            (mWatchLiveStrategy as? FallbackWatchLiveStrategy)?.onNoStream(holder, type)
        }
    }
    private val mVideoPlayListener = object : OnVideoPlayListener {
        override fun onVideoPlay(streamInfo: StreamInfo) {
            // Each play moves the room to switching state and logs a quality report.
            mCurrentState = mSwitchingState
            reportWatchQuality()
        }
    }
    /**
     * Lets the watcher manager read the current enterEntry from room data when it needs it.
     */
    private val mEntryProvider = object : CodeRateInfo {
        override val enterEntry: Int
            get() = mRoomData.enterEntry
    }
    /**
     * Holds this room only through a weak reference.
     */
    private val mFailCallback = WatchVideoFailCallbackImpl(this)
    /**
     * Registered in join and unregistered in leave.
     */
    private val mThunderEventListener = object : AbscThunderEventListener() {

        override fun onJoinRoomSuccess(room: String?, uid: String?, elapsed: Int) {
            super.onJoinRoomSuccess(room, uid, elapsed)
            if (MLog.isLogLevelBlowInfo()) MLog.info(
                logTag,
                "onJoinRoomSuccess room:$room, uid:$uid, elapse:$elapsed, state:$mJoinState, cur:$cid"
            )
            // Events for a different room name, or a null one, are ignored, and a success after
            // leave cannot overwrite LEAVE.
            if (isCidChanged(room)) return
            if (mJoinState == JoinRoomState.LEAVE) return
            mJoinState = JoinRoomState.SUCCESS
            for (service in mServices) {
                service.onJoinSuccess()
            }
        }

        // Marks the join as failed without checking the room name or current state, and passes an
        // empty message to each service.
        override fun onError(error: Int) {
            super.onError(error)
            MLog.error(logTag, "onError error:$error")
            mJoinState = JoinRoomState.FAIL
            for (service in mServices) service.onJoinFail(error, "")
        }

        // Forwards to every media event listener held by the superclass.
        override fun onFirstLocalVideoFrameSent(elapsed: Int) {
            super.onFirstLocalVideoFrameSent(elapsed)
            for (event in mMediaEvents) {
                event.onFirstVideoFrameSent()
            }
        }
    }
    /**
     * Built on first use by getWatchLiveStrategy; leave stops and drops it, so a later call builds
     * a fresh one.
     */
    private var mWatchLiveStrategy: WatchLiveStrategy? = null
    /**
     * Last audienceCheckWatchLinkValid call, kept so a CDN_AV onNoStream can replay it;
     * bizStopLinkMic and leave clear it.
     */
    private var pendingRunnable: Runnable? = null

    override fun getLiveService(): ILiveService {
        return mLiveService
    }

    fun getMediaData(): MediaRoomData {
        return mRoomData
    }

    /**
     * Creates the handler, and with it the voice manager, on first call, so it never returns null.
     */
    fun getGameVoiceRoomHandler(): IGameVoiceRoomHandler? {
        return mGameVoiceRoomHandler
    }

    /**
     * Any name other than cid, null included, counts as changed.
     */
    fun isCidChanged(room: String?): Boolean {
        return cid != room
    }

    init {
        // The list must exist before getStreamManager runs, because that call adds the new manager
        // to it.
        mServices = CopyOnWriteArrayList()
        getStreamManager()?.addStreamListener(mStreamListener)
    }

    override fun join(watchLiveCallback: Any) {
        if (MLog.isLogLevelBlowInfo()) MLog.info(logTag, "join voice room")
        // Stores the callback and forwards it to the services already created before they are told
        // the room is joining.
        setWatchLiveCallback(watchLiveCallback)
        mPrefetched = false
        mJoinState = JoinRoomState.JOINING
        for (service in mServices) {
            service.onJoining()
        }
        // The listener is in place before the strategy's onJoin, so join results raised after that
        // call reach it.
        mLiveService.registerAbsThunderEventListener(mThunderEventListener)
        getWatchLiveStrategy().onJoin()
    }

    /**
     * Services are destroyed and the strategy is stopped before the live listener is removed and
     * the channel is left. The managers themselves are kept, so their getters return the same
     * instances afterwards.
     */
    override fun leave() {
        super.leave()
        if (MLog.isLogLevelBlowInfo()) MLog.info(
            logTag, "leave voice room mStreamManager:$mStreamManager"
        )
        for (service in mServices) {
            service.onDestroy()
        }
        mWatchLiveStrategy?.stop()
        mWatchLiveStrategy = null
        VoiceSdkHelper.unregisterThunderListener(mLiveService, mThunderEventListener)
        VoiceSdkHelper.leaveChannel(mLiveService)
        mJoinState = JoinRoomState.LEAVE
        mCurrentState = mLeftState

        mThunderWatched = false
        pendingRunnable = null
        mCallback = null
        mWatchListener = null
    }

    /**
     * Returns early if already prefetched, if the "key_use_source_watch" setting is 1 (it is read
     * only when environment settings are shown, otherwise -1), or if preloading is off. mStartTs
     * is set even then. Otherwise it builds a preloader on the watcher manager, enters preload
     * state and asks for line info, and the result arrives in onStreamArrive.
     */
    fun prefetchVideo(middleWareInfo: String) {
        mStartTs = SystemClock.elapsedRealtime()
        val settingWatchType =
            if (!SystemUtils.isShowEnvSetting()) -1 else SettingFlags.getIntValue("key_use_source_watch", -1)
        val lunMicChannel = false
        if (MLog.isLogLevelBlowInfo()) MLog.info(
            logTag,
            "prefetchVideo settingWatchType:$settingWatchType, lunMicChannel:$lunMicChannel, info:${middleWareInfo.length}"
        )
        if (mPrefetched || settingWatchType == 1 || !PreloadManager.isPreloadEnabled()) {
            return
        }
        mPreloader = PreloadManager.createPreloader(getWatcherManager(), mediaInterface)

        mPrefetched = true
        mCurrentState = mPreloadState

        getStreamManager()?.listenLineInfo(middleWareInfo)
    }

    /**
     * Stops and drops the preloader only; mPrefetched and mCurrentState stay as they are, so
     * another prefetch needs a new join.
     */
    fun stopPrefetchVideo() {
        if (MLog.isLogLevelBlowInfo()) MLog.info(logTag, "stopPrefetchVideo")
        if (mPreloader != null) {
            mPreloader!!.stop()
        }
        mPreloader = null
    }

    override fun startWatchVideo(
        uid: Long,
        codeRate: String,
        container: ViewGroup,
        callback: OnNoMatchCodeRateCallback?
    ) {
        startWatchVideoInternal(uid, codeRate, container, callback, true)
    }

    /**
     * Stores the rate and callback before asking the strategy, so the upgrade check and later
     * lookups see them. A Thunder target notifies the watch listener on the main thread with false
     * and -3. A CDN target stops that uid's remote audio. Any other result, null included, sets
     * mThunderWatched to false and does nothing else.
     */
    private fun startWatchVideoInternal(
        uid: Long,
        codeRate: String,
        container: ViewGroup,
        callback: OnNoMatchCodeRateCallback?,
        immediately: Boolean
    ) {
        this.mCodeRate = codeRate
        mCallback = callback
        val target = getWatchLiveStrategy().startWatchVideo(uid, codeRate, container, callback, immediately)
        mThunderWatched = target is ThunderVideoStreamInfo
        if (mThunderWatched) {
            YYTaskExecutor.postToMainThread {
                mWatchListener?.onAudienceWatch(false, -3)
            }
        } else if (target is CdnStreamInfo) {
            mLiveService.audioLiveService.stopRemoteAudioStream(uid.toString(), true)
        }
    }

    /**
     * Built once; it joins the service list and gets the callback if one is already known. Later
     * callbacks reach it through setWatchLiveCallback.
     */
    override fun getStreamManager(): IStreamManager? {
        if (mStreamManager == null) {
            mStreamManager =
                VoiceRoomStreamManager(
                    cid,
                    mLiveService,
                    mediaInterface.getContext(),
                    mVoiceRoomDataProvider
                )
            mServices.add((mStreamManager as IBaseMediaService))
            if (mWatchLiveCallback != null) {
                (mStreamManager as VoiceRoomStreamManager).setWatchLiveCallback(
                    mWatchLiveCallback!!
                )
            }
        }
        return mStreamManager
    }

    /**
     * Built once like the stream manager, then wired with the play listener, two fail callbacks
     * and the enter-entry provider before it is returned.
     */
    override fun getWatcherManager(): IWatcherManager? {
        if (mVideoManager == null) {
            mVideoManager =
                VoiceRoomLiveManager(cid, mLiveService, mediaInterface.getContext(), mVoiceRoomDataProvider)
            mServices.add((mVideoManager as IBaseMediaService))
            if (mWatchLiveCallback != null) {
                (mVideoManager as VoiceRoomLiveManager).setWatchLiveCallback(
                    mWatchLiveCallback!!
                )
            }
            (mVideoManager as VoiceRoomLiveManager).setOnVideoPlayListener(mVideoPlayListener)
            (mVideoManager as VoiceRoomLiveManager).setOnWatchFailCallback(mFailCallback)
            (mVideoManager as VoiceRoomLiveManager).registerOnWatchVideoFailCallback(WatchFailCallback(this))
            (mVideoManager as VoiceRoomLiveManager).setCodeRateInfo(mEntryProvider)
        }
        return mVideoManager
    }

    @Override
    override fun getVoiceManager(): IVoiceManager {
        return mVoiceRoomVoiceManager
    }

    /**
     * Other callback types are ignored and the previous callback stays in place.
     */
    override fun setWatchLiveCallback(callback: Any) {
        if (callback is AudioStreamControl) {
            mWatchLiveCallback = callback
            for (service in mServices) {
                service.setWatchLiveCallback(mWatchLiveCallback!!)
            }
        }
    }

    override fun enableAudioPlaySpectrum(enable: Boolean) {
        getWatcherManager()?.enableAudioPlaySpectrum(enable)
    }

    /**
     * Official rooms listen with an empty string; other rooms use the callback's middleware info,
     * or an empty string when there is none.
     */
    override fun listenerLineInfo() {
        if (MLog.isLogLevelBlowInfo()) MLog.info(logTag, "listenerLineInfo state:$mCurrentState")
        val streamManager = getStreamManager()
        if (streamManager != null) {
            val lunMicChannel = mediaInterface.isOfficialRoom(cid)
            streamManager.listenLineInfo(if (lunMicChannel) "" else mWatchLiveCallback?.getMiddleWareInfo() ?: "")
        }
    }

    /**
     * Double-checked creation, locked on the WatchLiveStrategy class object that all rooms share.
     * The strategy is started once, with a lambda that routes stream open and close to
     * notifyStreamOpen.
     */
    private fun getWatchLiveStrategy(): WatchLiveStrategy {
        if (mWatchLiveStrategy == null) {
            synchronized(WatchLiveStrategy::class.java) {
                if (mWatchLiveStrategy == null) {
                    val type =
                        if (mediaInterface.isOfficialRoom(cid)) WatchLiveStrategyFactory.Type.Official else WatchLiveStrategyFactory.Type.Personal
                    mWatchLiveStrategy = WatchLiveStrategyFactory.create(type, this)
                    mWatchLiveStrategy?.start { uid, start ->
                        notifyStreamOpen(uid, start)
                    }
                }
            }
        }
        return mWatchLiveStrategy!!
    }

    /**
     * Creates the watcher manager if needed and reports its pre-video state.
     */
    override fun isPlayingVideo(): Boolean {
        val videoManager = getWatcherManager()
        return if (videoManager != null) {
            videoManager.isPlayingPreVideo()
        } else false
    }

    fun setPreviewTotalShow() {
        if (MLog.isLogLevelBlowInfo()) MLog.info(
            logTag,
            "setPreviewTotalShow mPreLoadStream:" + mPreLoadStream + ", mPreloader:" + mPreloader
        )
        // Does nothing when no preloader exists, for example after stopPrefetchVideo.
        if (mPreloader != null) {
            mPreloader!!.showPreview()
        }
    }

    /**
     * Sets the source-watch flag even when no switch happens. It switches only when the current
     * stream is CDN and the holder has a ThunderVideoStreamInfo with the same uid. The old watch
     * stops before the new one starts on the same view.
     */
    override fun switchBroadcast() {
        mThunderWatched = true

        val state = getWatcherManager()?.currentWatchingLive
        if (MLog.isLogLevelBlowInfo()) MLog.info(logTag, "switchBroadcast start")
        val watchingStream = state?.watchingStream
        if (watchingStream is CdnStreamInfo) {
            val streams = getStreamManager()?.streamHolder?.streams
            val findThunderStream = streams?.find {
                it is ThunderVideoStreamInfo && it.uid == watchingStream.uid
            }
            if (MLog.isLogLevelBlowInfo()) MLog.info(
                logTag,
                "switchBroadcast findThunderStream;" + findThunderStream
            )
            if (findThunderStream != null) {
                getWatcherManager()?.run {
                    val surfaceView = state!!.watchingView
                    stopWatchLive(watchingStream.uid)
                    watchLive(findThunderStream, surfaceView, From.FORCE_SWITCH_THUNDER)
                }
            }
        }

    }

    /**
     * Only a strategy that already exists is told; none is created here. Both the source-watch
     * flag and the CDN play-fail flag are reset.
     */
    override fun stopWatchLive(anchorUid: Long) {
        getWatcherManager()?.stopWatchLive(anchorUid.toString())
        mWatchLiveStrategy?.stopWatchVideo(anchorUid)
        mThunderWatched = false
        mRoomData.setCdnHasPlayFail(false)
    }

    /**
     * Needs a current CDN watch and an exact code-rate match in the holder. On a match, success is
     * posted to the main thread, the switch is made, "cdn <rate>" is reported at once, and
     * mCodeRate is updated. Example: watching "sd", asking for "hd" with only "sd" present, so
     * no-match is posted and mCodeRate stays.
     */
    override fun changeCodeRate(
        codeRate: String,
        callback: OnNoMatchCodeRateCallback
    ) {
        val state = getWatcherManager()?.currentWatchingLive
        if (MLog.isLogLevelBlowInfo()) MLog.info(
            logTag,
            "changeCodeRate rate:$codeRate, currentWatchingLive:$state"
        )
        val watchingStream = state?.watchingStream

        val r = CodeRateNoMatchRunnable(callback)
        val holder = getStreamManager()?.streamHolder
        if (watchingStream is CdnStreamInfo && holder != null) {

            val target = holder.streams.find {
                it is CdnStreamInfo && it.codeRate == codeRate
            }
            if (target != null) {
                YYTaskExecutor.postToMainThread(CodeRateChangedRunnable(callback))
                getWatcherManager()?.changeToCodeRate(target)
                callback.codeRadeChangeInfo("cdn $codeRate")
                mCodeRate = codeRate
                return
            } else {
                MLog.error(logTag, "not find target stream!!!")
            }
        } else {
            MLog.error(logTag, "can not change:$watchingStream")
        }
        YYTaskExecutor.postToMainThread(r)
    }

    /**
     * Stores itself as pendingRunnable before answering. A null uid is looked up as "". Success is
     * returned when the watcher reports CDN playing or the source-watch flag is off; otherwise it
     * fails with -3. Example: flag off gives success even if nothing plays.
     */
    override fun audienceCheckWatchLinkValid(
        sid: String?,
        uid: Long?,
        otherAnchorSid: String?,
        oUid: Long?,
        callback: ICommonCallback<Boolean>?
    ) {
        val cdnPlaying = getWatcherManager()?.isCdnPlaying((uid?:"").toString())
        if (MLog.isLogLevelBlowInfo()) MLog.info(
            logTag,
            "audienceCheckWatchLinkValid sid:$sid, uid:$uid, otherAnchorSid:$otherAnchorSid, oUid:$oUid, cdnPlaying:$cdnPlaying"
        )
        pendingRunnable = Runnable {
            audienceCheckWatchLinkValid(
                sid, uid,
                otherAnchorSid, oUid, callback
            )
        }
        if (cdnPlaying== true  || !mThunderWatched) {//走cdn拉流
            if (MLog.isLogLevelBlowInfo()) MLog.info(logTag, "cdn playing, no need to change")
            callback?.onSuccess(true)
        } else {
            if (MLog.isLogLevelBlowInfo()) MLog.info(logTag, "anchor system playing, change to watch other user")
            callback?.onFail(-3, "force using source watcher, biz need to use spilt mode!!!")
        }
    }
    /**
     * Clears the pause and play-fail flags and tells the stream manager before the strategy. Video
     * mode restarts the timer used by the CDN_AV monitor report; leaving it sets the timer to 0.
     */
    override fun bizChangeToVideoMode(videoMode: Boolean) {
        mPauseAllPendingWatch = false
        mRoomData.setCdnHasPlayFail(false)
        getStreamManager()?.bizChangeToVideoMode(videoMode)
        getWatchLiveStrategy().bizChangeToVideoMode(videoMode)
        if (videoMode) {
            mStartTs = SystemClock.elapsedRealtime()
        } else {
            mStartTs = 0
        }
        if (MLog.isLogLevelBlowInfo()) MLog.info(logTag, "bizChangeToVideoMode mStartTs:$mStartTs ,videoMode:$videoMode")
    }

    /**
     * False when nothing is being watched.
     */
    override fun isAudienceWatchSourceLive(): Boolean {
        val watchingLive = getWatcherManager()?.currentWatchingLive
        return watchingLive?.watchingStream is ThunderVideoStreamInfo
    }

    override fun toString(): String {
        return "VoiceRoom(cid:$cid)"
    }

    override fun stopCdnWatch() {
        // The pause stays set until bizChangeToVideoMode clears it.
        this.mPauseAllPendingWatch = true
        getWatcherManager()?.stopWatchCdn()
    }

    /**
     * Null unless the current stream is a CdnStreamInfo.
     */
    override fun getStreamInfo(): Any? {
        val liveInfo = getWatcherManager()?.currentWatchingLive
        val cdnInfo = liveInfo?.watchingStream as? CdnStreamInfo
        return cdnInfo?.lineInfo
    }

    override fun bizStopLinkMic() {
        // A CDN_AV onNoStream then has no link check to replay.
        pendingRunnable = null
    }

    fun setEnterEntry(enterEntry: Int) {
        mRoomData.setEnterEntry(enterEntry)
    }

    override fun setSceneId(id: Long) {
        mRoomData.setSceneId(id)
        VoiceSdkHelper.setBlitzSceneId(mLiveService, id)
    }

    /**
     * Creates the strategy if it does not exist yet.
     */
    fun refreshAnchorInfo(anchorUid: Long) {
        getWatchLiveStrategy().updateWatchUid(anchorUid)
    }

    override fun setOnWatchStateListener(listener: OnWatchStateListener?) {
        mWatchListener = listener
    }

    /**
     * Join success is only logged. A callback marked disabled gets nothing, and with no callback
     * the call does nothing.
     */
    private fun notifyStreamOpen(uid: String, open: Boolean) {
        val succeed = JoinRoomState.SUCCESS == mJoinState
        if (MLog.isLogLevelBlowInfo()) MLog.info(
            logTag,
            "notifyStreamOpen result:$succeed, uid:$uid"
        )
        if (mWatchLiveCallback?.enabled == false) return
        mWatchLiveCallback?.onStreamOpen(uid, open)
    }

    /**
     * Example: watching CDN "sd" while the holder has "sd" and "hd" gives used "sd" and highest
     * "hd". A non-CDN or absent stream reports "src" for both.
     */
    private fun reportWatchQuality() {
        var used = "src"
        var highest = "src"
        val currentWatchLive = getWatcherManager()?.currentWatchingLive
        val watchingStream = currentWatchLive?.watchingStream
        if (watchingStream is CdnStreamInfo) {
            used = watchingStream.codeRate
            highest = "sd"
            val holder = getStreamManager()?.streamHolder
            val streams = holder?.streams
            streams?.forEach {
                if (it is CdnStreamInfo) {
                    if ("hd" == it.codeRate) {
                        highest = "hd"
                    }
                }
            }
        }
        if (MLog.isLogLevelBlowInfo()) MLog.info(
            logTag,
            "reportWatchQuality mCodeRate:$mCodeRate usedQuality:$used availableHighestQuality:$highest"
        )
        StatReporter.reportCodeRate(mCodeRate, used, highest)
    }

    /**
     * Returns early once the room reference is gone; otherwise passes the failure reason's ordinal
     * as the code.
     */
    internal inner class WatchVideoFailCallbackImpl(mediaRoom: IMediaRoom) :
        OnWatchVideoFailCallback {
        private val mMediaRoom: WeakReference<IMediaRoom> = WeakReference(mediaRoom)
        override fun onWatchFailCallback(state: StateContainer, reason: WatchFail, msg: String?) {
            if (mMediaRoom.get() == null) return
            mWatchListener?.onAudienceWatch(false, reason.ordinal)
        }
    }

    // Posted when no stream matches the requested code rate.
    private class CodeRateNoMatchRunnable(private val callback: OnNoMatchCodeRateCallback) : Runnable {
        override fun run() {
            callback.onNoMatchCodeRate()
        }
    }

    // Posted when the requested code rate was found and is being switched to.
    private class CodeRateChangedRunnable(private val callback: OnNoMatchCodeRateCallback) : Runnable {
        override fun run() {
            callback.onChangeCodeRateSuccess()
        }
    }

    /**
     * Static accessors that let helpers given a room read or change its private watch state.
     * obtainWatchLiveStrategyOf creates the strategy if needed.
     */
    companion object {
        fun getWatchLiveCallbackOf(room: VoiceRoomImpl) = room.mWatchLiveCallback
        fun obtainWatchLiveStrategyOf(room: VoiceRoomImpl) = room.getWatchLiveStrategy()
        fun setPauseAllPendingWatch(room: VoiceRoomImpl, pause: Boolean) { room.mPauseAllPendingWatch = pause }
        fun getPendingRunnable(room: VoiceRoomImpl) = room.pendingRunnable
        fun setPendingRunnable(room: VoiceRoomImpl, r: Runnable?) { room.pendingRunnable = r }
        fun getNoMatchCallback(room: VoiceRoomImpl) = room.mCallback
        fun getWatchStateListener(room: VoiceRoomImpl) = room.mWatchListener
    }
}
