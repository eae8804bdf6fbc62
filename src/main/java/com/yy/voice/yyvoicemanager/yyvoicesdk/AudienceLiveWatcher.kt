/*
 * Plays a live stream for an audience member over a CDN line, chosen by code rate from the line
 * infos it is given. listenLineInfo subscribes to line info through AudienceListenerBinder and
 * registers a broadcast whose result arrives in dataCallback. changeToVideo moves the integer
 * state into STATE_BETWEEN_DATA_AVAILABLE, and startWatchLive then picks a line and hands it to
 * watchStreamOf for playback. Two 10 s main-thread timers are used: one for lines that never
 * arrive and one for a first frame that never comes. stopWatchLive and release undo this.
 * streamInfos is shared with the binder and is guarded by lock in startWatchLive and
 * stopWatchLive.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.yy.appbase.abtest.newab.NewABDefine
import com.yy.appbase.extensions.setInvisibleRight
import com.yy.appbase.extensions.setVisibleRight
import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.SettingFlags
import com.yy.base.utils.SystemUtils
import com.yy.base.utils.ToastUtils
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.yyvoicemanager.StatReporter
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.interfaces.BufferStartListener
import com.yy.yylite.commonbase.hiido.HiidoStatis
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.wath.MediaProtocol
import tv.athena.live.api.wath.bean.LineStreamInfo
import tv.athena.live.player.IAthLiveMediaPlayer
import tv.athena.live.player.bean.ATHLiveMixVideoInfo
import tv.athena.live.player.bean.ATHMixLayoutVideoInfo
import java.nio.ByteBuffer

/**
 * streamController may be null from the start and is set to null by release, so every use goes
 * through a safe call and does nothing afterwards.
 */
open class AudienceLiveWatcher(var streamController: AudioStreamControl?) : LiveWatcher {
    interface FlagChecker {
        fun check(): Boolean
    }

    /** Told on the main thread that the stream being watched on the channel stopped (player status 3). */
    fun interface StreamStopListener {
        fun onChannelStreamStatus(channelId: String?)
    }

    @Volatile
    internal var watchFailedRetry = false
    /**
     * Set by startWatchLive and used as the uid for stopping the transfer in release and in the
     * buffer stats.
     */
    @Volatile
    internal var roomOwnerUid: Long = 0

    internal var errorListener: WatchErrorCallback? = null
    /**
     * The line passed to the player, set by watchStreamOf; stopWatchLive clears it only when
     * watchView is a ViewGroup.
     */
    @Volatile internal var currentStreamInfo : LineStreamInfo? = null
    private var listener: LiveEventListener? = null
    @Volatile internal var channelId: String? = null
    /**
     * Read and cleared under lock in startWatchLive and stopWatchLive; changeToVideo reads it
     * without taking the lock.
     */
    internal var streamInfos: MutableList<LineStreamInfo> = mutableListOf()
    /**
     * Holds one of the STATE_ constants in the companion object and drives both dataCallback and
     * the timeout task.
     */
    @Volatile internal var state = 0
    internal var watchView: View? = null
    internal var liveService : ILiveService? = null
    internal var lock = Any()

    private var bufferStartListener: BufferStartListener? = null
    @Volatile private var timeoutEnabled = true
    /**
     * Channels whose first-frame stats have been reported, so they go out once per channel until
     * listenLineInfo or release clears the set.
     */
    internal var watchedChannels = hashSetOf<String>()
    @Volatile internal var isAutoChangeCdnEnabled = false
    @Volatile internal var isChangingRate = false
    internal var flagChecker : FlagChecker? = null
    /** Set by the code that builds the watcher. */
    internal var streamStopListener: StreamStopListener? = null
    /**
     * While true, startWatchLive plays no line and goes to the failure branch with code -1.
     */
    private var cdnLocked = false
    private var watchCallback : BaseLiveWatcher.Callback? = null
    internal var isPaused = false
    /** A start made while the lines were still awaited; RecommendLineStreamCallback runs it when they come. */
    internal var pendingStart: Runnable? = null

    /**
     * Its onStopAsync is posted to the main thread at the end of every stopWatchLive.
     */
    internal val stopper: StopHandler = DefaultStopHandler()

    protected fun getLiveService() = liveService
    protected fun getWatchView() = watchView
    protected fun getState() = state
    protected fun setState(s: Int) {
        state = s
    }

    /**
     * Stops playback only while watching, or while lines are awaited and one has already been
     * chosen; the state is then reset and both timers are removed.
     */
    override fun release() {
        super.release()
        if (state == STATE_WATCHING || (currentStreamInfo != null && state == STATE_BETWEEN_DATA_AVAILABLE)) {
            stopWatchLive(roomOwnerUid, true)
        }
        state = STATE_NONE
        errorListener = null
        pendingStart = null
        streamController?.setViewReady(false)
        // Cleared after setViewReady(false) so that later calls through the controller do nothing.
        streamController = null
        watchedChannels.clear()
        // This unregisters with the same dataCallback, so results can still reach dataCallback
        // after release and are read against state STATE_NONE.
        unRegisterListener()
        YYTaskExecutor.removeRunnableFromMainThread(mTimeOutTask)
        cancelLoadCdnTimeout()
    }

    override fun setErrorCallback(errorListener: WatchErrorCallback?) {
        this.errorListener = errorListener
    }
    override fun setLiveEventListener(listener: LiveEventListener?) {
        this.listener = listener
    }

    /**
     * Clearing watchedChannels means the first-frame stats are sent again for this channel.
     */
    open fun listenLineInfo(cid : String?, liveService: ILiveService?) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "listenerLineInfo channel:$cid, cur:$state")
        }
        this.liveService = liveService
        channelId = cid
        watchedChannels.clear()
        subscribeLineInfo()
        registerBroadcast()
    }

    fun getCurrentStreamInfo() = currentStreamInfo

    fun getStreamInfos(): MutableList<LineStreamInfo> = streamInfos

    private fun subscribeLineInfo() {
        // The binder gets this elapsed-realtime mark together with this watcher.
        val beginTimes = SystemClock.elapsedRealtime()
        VoiceSdkHelper.setLineStreamListener(liveService,
            listener = AudienceListenerBinder(this@AudienceLiveWatcher, beginTimes)
        )
    }

    internal fun notifyOldVersion() {
        errorListener?.onWatchLiveFailed(-5, "old version live")
    }

    /**
     * The service, view and owner are stored before the deferral check, so a deferred call finds
     * them already set.
     */
    override fun startWatchLive(liveService: ILiveService?, view: View, owner: Long, cid: String, codeRate: String,
        cbk: OnNoMatchCodeRateCallback?) {
        this.liveService = liveService
        watchView = view
        roomOwnerUid = owner
        synchronized(lock) {
            // If no lines have come yet while they are awaited, the same call with the same
            // arguments is kept in pendingStart and this call returns.
            if (streamInfos.isEmpty() && state == STATE_BETWEEN_DATA_AVAILABLE) {
                pendingStart = Runnable { startWatchLive(liveService, view, owner, cid, codeRate, cbk) }
                return
            }
        }
        var targetInfo: LineStreamInfo? = null
        var fallbackInfo : LineStreamInfo? = null

        // A start supersedes the wait for lines, so that timeout is removed.
        YYTaskExecutor.removeRunnableFromMainThread(mTimeOutTask)

        synchronized(lock) {
            // Only non-thunder lines count; the last match of codeRate becomes the target and the
            // last non-match the fallback. For example, with [A "hd", B "sd", C thunder] and
            // codeRate "sd", the target is B and the fallback is A; with "uhd", the target is null
            // and the fallback is B.
            for (cdnInfo in streamInfos) {
                if (!isThunderProtocolOf(cdnInfo)) {
                    if (codeRate == cdnInfo.streamDefinition) {
                        targetInfo = cdnInfo
                    } else {
                        fallbackInfo = cdnInfo
                    }
                }
            }
        }

        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "startWatchLive roomOwnerUid:$roomOwnerUid, channel:$cid, codeRate:$codeRate, " +
                "mAudientInfo:$fallbackInfo, mTargetCdnInfo:$targetInfo")
        }

        // Reported as 0 for the target line, 1 for the fallback and 4 when no line was played.
        var retCode: Int
        if (targetInfo != null && !cdnLocked) {
            watchStreamOf(targetInfo, view, cbk)
            retCode = 0
        } else if (fallbackInfo != null && !cdnLocked) {
            watchStreamOf(fallbackInfo, view, cbk)
            retCode = 1
        } else {
            // Also taken when cdnLocked is true, even if lines exist.
            state = STATE_NONE
            errorListener?.onWatchLiveFailed(-1, "info not match!!!")
            retCode = 4
        }
        HiidoStatis.reportAppMonitorReturnCode("live/watchline", 0L, retCode.toString())
    }

    /**
     * Only debuggable builds on the "radio" channel plugin show the toast, and the same text goes
     * to cbk.
     */
    private fun showCodeRateToast(cdnInfo: LineStreamInfo, cbk: OnNoMatchCodeRateCallback?) {
        if (RuntimeContext.sIsDebuggable && "radio" == RuntimeContext.getChannelPluginId()) {
            val message = with (StringBuilder()) {
                append(if (cdnInfo.mediaProtocol == MediaProtocol.THUNDER_BOLOT) "源流观看" else { "cdn观看:${cdnInfo.streamDefinition}" })
                toString()
            }
            ToastUtils.showToast(RuntimeContext.sApplicationContext, message, Toast.LENGTH_SHORT)
            cbk?.codeRadeChangeInfo(message)
        }
    }

    /**
     * Fires 10 s after watchStreamOf unless a first frame, a stop or a release cancels it first.
     */
    private val mLoadCdnTimeoutTask = Runnable {
        val msg = "mLoadCdnTimeoutTask execute info:$currentStreamInfo, state:$state"
        MLog.error(TAG, msg)
        errorListener?.onWatchLiveFailed(-8, msg)
        StatReporter.reportLoadCdnTimeout("1")
    }

    internal fun cancelLoadCdnTimeout() {
        YYTaskExecutor.removeRunnableFromMainThread(mLoadCdnTimeoutTask)
    }

    /**
     * The old load timer is removed before a new one is posted, so switching lines restarts the 10
     * s window instead of leaving two timers. view must be a ViewGroup or the cast throws, and a
     * null channelId is passed as "".
     */
    internal fun watchStreamOf(cdnInfo: LineStreamInfo, view: View, cbk: OnNoMatchCodeRateCallback?) {
        cancelLoadCdnTimeout()
        YYTaskExecutor.postToMainThread(mLoadCdnTimeoutTask, TIME_OUT_DELAY)
        currentStreamInfo = cdnInfo

        showCodeRateToast(cdnInfo, cbk)

        view.setVisibleRight()
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "setCodeRate info:$cdnInfo, v:$view")
        }

        VoiceSdkHelper.startCdnPlay(liveService, view as ViewGroup, channelId ?: "", cdnInfo, true,
            PlayerEventHandler(this, cbk))
    }

                /**
                 * The parameter state shadows the watcher's state field, so the when switches on
                 * the player's value. Only player state 1 is handled, and it reads param1 as 1 or
                 * 2.
                 */
                override fun onVideoStateChanged(player: IAthLiveMediaPlayer?, state: Int,
                    param1: Int, param2: Int) {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info(TAG, "startPlayCdnStream onVideoStateChanged state:$state, param1:$param1, param2:$param2" +
                                " ${currentStreamInfo}, sState:{${streamController?.isAwaitingFlv()}}")
                    }

                    when (state) {
                        1 -> {
                            // Cancels the load timeout; the speed, watch-index and first-frame
                            // stats go out only on the first such call per channel.
                            if (param1 == 1) {
                                cancelLoadCdnTimeout()
                                if (!watchedChannels.contains(channelId ?: "")) {
                                    // A null channelId is checked and stored as "".
                                    watchedChannels.add(channelId ?: "")
                                    HiidoStatis.reportActionSpeed(
                                        "enterRadio.watchLive", 0L,
                                        "$channelId:$param1")
                                    StatReporter.reportOnceWatchIndex(0)
                                    StatReporter.reportCdnFirstFrameTime(System.currentTimeMillis())
                                }
                            }
                            // The buffer stat is prefixed 11 while the controller awaits FLV, and
                            // 12 otherwise, which includes a null controller.
                            if (param1 == 2) {
                                if (streamController?.isAwaitingFlv() == true) {
                                    HiidoStatis.reportAppMonitorStatisContent(
                                        "user/livebuffer", "10000",
                                        "11|" + roomOwnerUid + "|")
                                } else {
                                    HiidoStatis.reportAppMonitorStatisContent(
                                        "user/livebuffer", "10000",
                                        "12|" + roomOwnerUid + "|")
                                }
                            }
                        }
                    }
                }

    /**
     * The state is set to STATE_NONE first, so callbacks that arrive during teardown see no active
     * watch.
     */
    override fun stopWatchLive(uid: Long, abortLinkClosing: Boolean) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "stopWatchLive roomOwnerUid:$uid")
        }
        state = STATE_NONE

        val viewInner = watchView as? ViewGroup
        // Without a ViewGroup, the player is not stopped and currentStreamInfo and streamInfos are
        // kept.
        if (viewInner != null) {
            val lastWatchInfo = currentStreamInfo
            viewInner.setInvisibleRight()

            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "stopWatchLive inner lastWatchInnfo this:$viewInner, last:$lastWatchInfo")
            }
            VoiceSdkHelper.stopCdnPlay(liveService, viewInner)
            currentStreamInfo = null
            synchronized(lock) { streamInfos.clear() }
        }

        streamController?.setViewReady(false)
        YYTaskExecutor.removeRunnableFromMainThread(mTimeOutTask)
        // A stopped stream no longer waits for its first frame.
        cancelLoadCdnTimeout()
        // Only when asked does the controller stop the transfer for uid as a string.
        if (abortLinkClosing) {
            streamController?.continuousStopTransfer(uid.toString(), true)
        }
        YYTaskExecutor.postToMainThread(Runnable { stopper.onStopAsync() })
    }

    /**
     * A missing controller registers with stream id "".
     */
    private fun registerBroadcast() {
        val streamId = streamController?.getStreamId() ?: ""
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "registerBroadcastByStreamRoomId cid:$this, info:$streamId")
        }
        VoiceSdkHelper.registerBroadcast(liveService, channelId, streamId, dataCallback)
    }

    /**
     * The same instance is passed to register and unregister. A non-zero result while lines are
     * awaited reports -7; in STATE_NONE it sets STATE_WATCH_TIMEOUT, so the next changeToVideo
     * subscribes again. Other states ignore it.
     */
    private val dataCallback = object : IDataCallback<Int> {
        override fun onDataLoaded(result: Int) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "onDataLoaded result:$result, state:$state")
            }
            if (state == STATE_BETWEEN_DATA_AVAILABLE) {
                if (result != 0) {
                    errorListener?.onWatchLiveFailed(-7, "register listener onDataLoaded:$result")
                }
            } else if (state == STATE_NONE && result != 0) {
                state = STATE_WATCH_TIMEOUT
            }
        }

        override fun onDataNotAvailable(errorCode: Int, desc: String) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "onDataNotAvailable errorCode:$errorCode, desc:$desc, state:$state")
            }
            // Any state other than waiting, STATE_WATCHING included, becomes STATE_WATCH_TIMEOUT.
            if (state == STATE_BETWEEN_DATA_AVAILABLE) {
                errorListener?.onWatchLiveFailed(-7, "register listener onDataNotAvailable :$errorCode, desc:$desc")
            } else {
                state = STATE_WATCH_TIMEOUT
            }
        }
    }

    private fun unRegisterListener() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "unRegisterListener cid:$channelId")
        }
        VoiceSdkHelper.unregisterBroadcast(liveService, channelId, dataCallback)
    }

    override fun setWatchCallback(listener: BaseLiveWatcher.Callback?) {
        super.setWatchCallback(listener)
        watchCallback = listener
    }

    /**
     * A null info is never thunder, because null compares unequal to THUNDER_BOLOT.
     */
    internal fun isThunderProtocolOf(cdnInfo: LineStreamInfo?) = cdnInfo?.mediaProtocol == MediaProtocol.THUNDER_BOLOT

    // 切换到拉流优先
    override fun changeToVideo() {
        // debug and useSource are only logged here.
        val debug = RuntimeContext.sIsDebuggable || SystemUtils.isShowEnvSetting()
        val useSource = SettingFlags.getIntValue("key_use_source_watch", 0)

        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(
                TAG, "changeToVideo state:$state, cid:$channelId, infos:${streamInfos.size}, " +
                    "debug:$debug, sourse:$useSource, test:${NewABDefine.VIDEO_WATCH_SOURCE.test}"
            )
        }

        // After a timeout, the wait restarts with a fresh countdown and a new subscription and
        // broadcast registration.
        if (state == STATE_WATCH_TIMEOUT) {
            state = STATE_BETWEEN_DATA_AVAILABLE
            startTimeoutCountDown()
            listenLineInfo(channelId, liveService)
            return
        }

        if (state == STATE_WATCH_OLD_VERSION) {
            notifyOldVersion()
            return
        }

        //如果流消息到来.则直接切换
        if (streamInfos.isNotEmpty()) {
            state = STATE_BETWEEN_DATA_AVAILABLE
            streamController?.run {
                // The first uid of the first line is used, or null when it has no uids; this
                // branch starts no countdown.
                val firstVid = streamInfos.first().joinUids.firstOrNull()
                continuousStopTransfer(firstVid?.toString(), false)
            }
            return
        }

        // 走开流是否生效判断
        state = STATE_BETWEEN_DATA_AVAILABLE
        startTimeoutCountDown()
    }

    fun setBufferStartListener(listener: BufferStartListener?) {
        this.bufferStartListener = listener
    }

    /**
     * The task is posted without removing a pending one first, and not at all while timeouts are
     * disabled.
     */
    private fun startTimeoutCountDown() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "startTimeoutTaskCountDown enable:$timeoutEnabled")
        }

        if (timeoutEnabled) YYTaskExecutor.postToMainThread(mTimeOutTask, TIME_OUT_DELAY)
    }

    fun setEnableTimeoutTask(enable: Boolean) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "setEnableTimeoutTask enable:$enable")
        }
        timeoutEnabled = enable
        // Disabling also removes a countdown already posted.
        if (!timeoutEnabled) YYTaskExecutor.removeRunnableFromMainThread(mTimeOutTask)
    }

    fun setEnableAutoChangeCdn(enable: Boolean) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "mEnableAutoChangeCdnWhenFail enable:$enable")
        }
        isAutoChangeCdnEnabled = enable
    }

    /**
     * Exposes the same Runnable instance, so a removal made elsewhere cancels this countdown.
     */
    internal val timeOutTask get() = mTimeOutTask
    /**
     * After 10 s, a watcher still waiting for lines reports -2 with return code 4; in any other
     * state it only reports code 5.
     */
    private val mTimeOutTask = object : Runnable {
        override fun run() {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "mTimeOutTask state:$state")
            }
            if (state == STATE_BETWEEN_DATA_AVAILABLE) {
                HiidoStatis.reportAppMonitorReturnCode("live/streamselect", TIME_OUT_DELAY, "4")
                errorListener?.onWatchLiveFailed(-2, "timeout and not origin")
            } else {
                HiidoStatis.reportAppMonitorReturnCode("live/streamselect", TIME_OUT_DELAY, "5")
            }
        }
    }

    fun setChecker(checker: FlagChecker?) {
        this.flagChecker = checker
    }

    /**
     * The player data, size and mix callbacks are left empty.
     */
    override fun onMediaData(player: IAthLiveMediaPlayer?, uid: String?, data: ByteBuffer?, length: Int) {
    }

    override fun onVideoSizeChanged(player: IAthLiveMediaPlayer?, width: Int, height: Int) {
    }

    override fun onMixVideoInfo(player: IAthLiveMediaPlayer?, width: Int, height: Int, scaleType: Int, infos: ArrayList<ATHLiveMixVideoInfo>) {
    }

    override fun onMixLayoutInfo(player: IAthLiveMediaPlayer?, width: Int, height: Int, scaleType: Int, infos: ArrayList<ATHMixLayoutVideoInfo>) {
    }

    companion object {
        const val STATE_NONE = 0
        const val STATE_BETWEEN_DATA_AVAILABLE = 1
        const val STATE_WATCHING = 2
        const val STATE_WATCH_TIMEOUT = 3
        const val STATE_WATCH_OLD_VERSION = 4


        private const val TAG = "AudientLiveWatcher"
        /**
         * Milliseconds; both the lines timeout and the CDN load timeout use it.
         */
        private const val TIME_OUT_DELAY = 10000L
    }
}
