/*
 * Runs multi-user video for one channel. It takes mic-seat lists, compares each with the last
 * list, and picks one of two paths. On the anchor path it publishes the local camera and pulls
 * each remote stream into an SDK-managed layout. On the audience path it watches one mixed stream
 * and builds tiles from the mix metadata. Lists that arrive before the channel join succeeds or
 * before the container view is ready are parked in pendingUsers and replayed later. An integer
 * state moves from 0 to 1 on init, to 2 (anchor) or 3 (audience), can move from 3 to 2, and
 * becomes 4 in onDestroy. Layout results go to VideoViewManager, VoiceSdkHelper and layout
 * listeners, and the listeners are always called on the main thread.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.impls

import android.content.Context
import android.graphics.Bitmap
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.thunder.livesdk.ThunderEventHandler.RemoteVideoStats
import com.yy.appbase.account.AccountUtil
import com.yy.appbase.extensions.setVisibleRight
import com.yy.appbase.live.LiveCallback
import com.yy.appbase.unifyconfig.config.MultiVideoLightItemData
import com.yy.base.logger.MLog
import com.yy.base.memoryrecycle.views.YYFrameLayout
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.FP
import com.yy.base.utils.ScreenUtils
import com.yy.base.utils.SettingFlags
import com.yy.base.utils.StringUtils
import com.yy.base.utils.SystemUtils
import com.yy.framework.core.ui.StatusBarManager
import com.yy.hiyo.voice.base.bean.MicInfo
import com.yy.hiyo.voice.base.bean.MicStatusBean
import com.yy.hiyo.voice.base.bean.VideoPositionWrapper
import com.yy.hiyo.voice.base.channelvoice.ICameraPreviewCallback
import com.yy.hiyo.voice.base.channelvoice.IMultiVideoEventHandler
import com.yy.hiyo.voice.base.channelvoice.IMultiVideoWatcher
import com.yy.hiyo.voice.base.channelvoice.LiveConstansUtil
import com.yy.hiyo.voice.base.channelvoice.MultiVideoConfig
import com.yy.hiyo.voice.base.channelvoice.OnVideoLayoutChangeListener
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.yyvoicemanager.yyvoicesdk.BaseLiveWatcher
import com.yy.voice.yyvoicemanager.yyvoicesdk.JoinControl
import com.yy.voice.yyvoicemanager.yyvoicesdk.JoinListener
import com.yy.voice.yyvoicemanager.yyvoicesdk.VoiceSdkHelper
import com.yy.voice.yyvoicemanager.yyvoicesdk.WatchErrorCallback
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.VideoViewManager
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.interfaces.AnchorLiveListener
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.interfaces.BufferStartListener
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.interfaces.MixFrameListener
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.utils.StatsReporter
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.utils.VideoLayoutCalculator
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener
import tv.athena.live.player.IAthLiveMediaPlayer
import tv.athena.live.player.bean.ATHLiveMixVideoInfo
import tv.athena.live.player.bean.ATHMixLayoutVideoInfo
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Watches one channel cid. liveService and liveSession may be null: liveSession is only used
 * through safe calls, and liveService is passed as is to VoiceSdkHelper and to the watchers.
 */
class MultiVideoWatcher(
    val context: Context,
    val cid: String,
    var liveService: ILiveService?,
    val liveSession: JoinControl?,
    val liveCallback: LiveCallback?
) : IMultiVideoWatcher {

    companion object {
        const val TAG = "MultiVideoWatcher"
    }

    /** 多人连麦视图管理 */
    private val videoManager: VideoViewManager

    /** 跟踪第一次进来时是否是直播中状态 */
    private var firstUpdate = true
    /**
     * Lifecycle step that almost every method reads: 0 before initMultipleVideoContainer, 1 after
     * it, 2 on the anchor path, 3 on the audience path and 4 after onDestroy. updateMultipleVideo
     * does nothing in steps 0 and 4.
     */
    private var state = 0
    /**
     * Background image sent with every layout in updateMultiVideoViewLayoutParam and
     * updateMultiVideoMini; it may be null.
     */
    private var bgBitmap: Bitmap? = null
    /**
     * Last accepted mic list, keyed by uid and kept in insertion order. Most reads and writes lock
     * on the map itself. It is the baseline for the diff in updateMultipleVideo and the source of
     * disconnect placeholders on the audience path.
     */
    private val userLivingList = LinkedHashMap<Long, MicInfo>()
    /**
     * Non-null only on the audience path; stopAudienceWatch sets it back to null.
     */
    private var audienceWatcher: AudienceMultiVideoWatcher? = null

    /** 自己的采集流程 */
    private var selfPreview: AnchorLiveListener? = null

    /** 视图宽度 */
    private var viewWidth: Int = 0

    /** 视图高度 */
    private var viewHeight: Int = 0

    /**
     * Iterating this list works on a snapshot, so a listener added or removed during
     * onVideoLayoutChange does not disturb the loop in updateAllViewPositionAndNotify.
     */
    private val layoutChangeListeners = CopyOnWriteArrayList<OnVideoLayoutChangeListener>()

    /** 当前多人连麦的收集 */
    private val videoPositionWrappers = ArrayList<VideoPositionWrapper>()

    /** 用于监听 sdk 异步返回结果 */
    private val thunderListener: AbscThunderEventListener
    /**
     * Taken from the event handler in initMultipleVideoContainer, or 0 if there is none. It keys
     * the audience video view and is passed to the audience watcher.
     */
    private var ownerUid = 0L

    /**
     * Recomputed by updateNoOneLiving before each audience failure or buffer event. It is true
     * when no entry in userLivingList has status 1 or 3.
     */
    private var noOneLiving = false

    /**
     * Set true only by onJoinSuccess for this cid and false by onJoinFail. Together with viewReady
     * it decides whether a list is applied or parked.
     */
    @Volatile
    private var hasJoinSuccess = false

    /**
     * Holds the newest list that arrived too early. A newer list overwrites an older one, so only
     * the last is replayed.
     */
    @Volatile
    private var pendingUsers: ArrayList<MicInfo>? = null

    /** 发布多人连麦时配置的对象 */
    private var config: MultiVideoConfig? = null

    /** 画面延时数据统计 */
    private val statsReporter = StatsReporter()

    /** 加入频道监听 */
    private val joinListener: JoinListener
    /**
     * True while the last layout sent to the SDK contained someone besides the local user. It lets
     * exactly one empty layout through after users leave.
     */
    private var hasUserShowing = false

    /**
     * Only builds the listener objects. Nothing is registered with the SDK or the session until
     * initMultipleVideoContainer.
     */
    init {
        videoManager = VideoViewManager(context)
        /** sdk渲染监听事件 */
        thunderListener = object : AbscThunderEventListener() {
            override fun onRemoteVideoPlay(uid: String?, width: Int, height: Int, elapsed: Int) {
                super.onRemoteVideoPlay(uid, width, height, elapsed)

                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "onRemoteVideoPlay uid:$uid")
                }

                // A null uid is parsed as 0 for the cover lookup. The video-start callback below
                // is sent only when uid is non-null.
                videoManager.hideVideoCover(StringUtils.safeParseLong(uid ?: "0"))
                uid?.let {
                    liveCallback?.onVideoStart(uid.toLong(), width, height, false)
                }
            }

            override fun onRemoteVideoStatsOfUid(uid: String?, stats: RemoteVideoStats?) {
                super.onRemoteVideoStatsOfUid(uid, stats)
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "onRemoteVideoStatsOfUid uid:$uid, stats:[totalFrozenTime:" + "${stats?.totalFrozenTime}," + "frozenRate:${stats?.frozenRate}")
                }
                // Frozen-time stats go to statsReporter, which initMultipleVideoContainer starts
                // with a clock mark and stopMultiRemotePreview trims per user.
                statsReporter.onRemoteVideoStats(uid, stats)
            }
        }
        joinListener = object : JoinListener {
            override fun onJoinSuccess(cid: String) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "onJoinSuccess cid:$cid, cur;${this@MultiVideoWatcher.cid}")
                }
                // Join events for other channels are ignored, because the session may serve more
                // than one cid.
                if (cid == this@MultiVideoWatcher.cid) {
                    // Uses the same lock as onViewReady and the parking step, so the flag change
                    // and the replay cannot interleave with a list being parked. JVM monitors are
                    // reentrant, so the synchronized(lock) inside updateMultipleVideo does not
                    // deadlock here.
                    synchronized(lock) {
                        hasJoinSuccess = true
                        if (!FP.empty(pendingUsers)) {
                            updateMultipleVideo(pendingUsers!!)
                        }
                    }
                }
            }

            override fun onJoinFail(cid: String, code: Int, msg: String) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "onJoinFail cid:$cid, code:$code, msg:$msg")
                }
                if (cid == this@MultiVideoWatcher.cid) {
                    // After a failure, later lists are parked again until a new success for this
                    // cid arrives.
                    hasJoinSuccess = false
                }
            }
        }
    }

    override fun stopMultiVideo() {
        onDestroy()
    }

    override fun initMultipleVideoContainer(
        viewGroup: FrameLayout,
        bitmap: Bitmap?,
        eventHandler: IMultiVideoEventHandler?,
        micContainer: ViewGroup?,
        config: MultiVideoConfig
    ) {
        // The thunder listener is registered on each init; onDestroy unregisters it.
        VoiceSdkHelper.registerThunderListener(liveService, thunderListener)
        VoiceSdkHelper.setAudioSourceType(liveService, 6)
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "initMultipleVideoContainer v:$viewGroup, bg:$bitmap, state:$state")
        }
        statsReporter.markStart(SystemClock.elapsedRealtime())
        // Passes true for notifyIfJoined. onJoinSuccess then sets hasJoinSuccess and replays any
        // parked list.
        liveSession?.addJoinListener(joinListener, true)
        bgBitmap = bitmap
        this.config = config
        // videoPositionWrappers is passed as the same list instance that
        // updateAllViewPositionAndNotify later clears and refills.
        videoManager.initContainer(
            viewGroup,
            micContainer,
            eventHandler,
            videoPositionWrappers,
            object : VideoViewManager.OnViewReadyListener {
                override fun onViewReady() {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info(TAG, "onViewReady")
                    }
                    synchronized(lock) {
                        // The second readiness gate. If the join has already succeeded, the parked
                        // list is applied right away through updateMultipleVideo.
                        viewReady = true
                        if (!FP.empty(pendingUsers)) {
                            updateMultipleVideo(pendingUsers!!)
                        }
                    }
                }
            })
        // Falls back to 0 when there is no handler or the handler reports no owner uid.
        ownerUid = eventHandler?.ownerUid ?: 0L
        // Set last. If a replay runs before this line, updateMultipleVideo passes the gates but
        // returns at its state 0 check, after pendingUsers has already been cleared.
        state = 1
    }

    /**
     * Declared after the init block, like lock, so Kotlin assigns both after that block has run.
     * The listeners created there read them only when called later.
     */
    @Volatile
    private var viewReady = false
    private val lock: Any = Any()

    /**
     * 更新麦位
     * 这里已经进行了去重处理
     */
    override fun updateMultipleVideo(livingUsers: ArrayList<MicInfo>) {

        // The view size is measured on every call, so a resized container is picked up by the next
        // list.
        val viewSize = VideoLayoutCalculator.measureSize(videoManager.getContainerView())
        viewWidth = viewSize[0]
        // With a translucent status bar and a view shorter than the screen, the status bar height
        // is added. For example, an 1800-pixel view on a 1920-pixel screen with a 60-pixel bar
        // gives viewHeight 1860, while a 1920-pixel view stays 1920.
        viewHeight = if (StatusBarManager.isTranslucent()) {
            if (viewSize[1] < ScreenUtils.getInstance().heightPixels) {
                // 有一点状态栏
                viewSize[1] + StatusBarManager.getStatusBarHeight(context)
            } else {
                viewSize[1]
            }
        } else {
            viewSize[1]
        }
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "updateMultipleVideo info:$livingUsers, w:$viewWidth, h:$viewHeight, state:$state, hasJoinSuccess: $hasJoinSuccess, mViewReady:$viewReady")
        }
        synchronized(lock) {
            // Until both the join and the view are ready, the list is only stored and replayed
            // later from onJoinSuccess or onViewReady.
            if (!hasJoinSuccess || !viewReady) {
                pendingUsers = livingUsers
                return
            }
        }
        synchronized(lock) {
            // Once both gates are open, the parked list is dropped, because livingUsers is at
            // least as new.
            pendingUsers = null
        }
        if (state == 0 || state == 4) {
            // 还未初始化 或者 已经销毁不处理
            return
        }

        // 去重处理
        if (!firstUpdate && userLivingList.size == livingUsers.size) {
            var isTotalEquals = true
            synchronized(userLivingList) {
                for (info in livingUsers) {
                    if (info != userLivingList[info.uid]) {
                        isTotalEquals = false
                        break
                    }
                }
            }

            if (isTotalEquals) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "total equals return!!!")
                }
                return
            }
        }
        // Each entry is removed from userLivingList as it is compared, so after the loop the map
        // holds only users missing from the new list.
        var selfInLiving = false
        val appendLiveUser = ArrayList<MicInfo>()
        val removeLiveUser = ArrayList<MicInfo>()
        for (info in livingUsers) {
            val changeUid = info.uid
            if (changeUid == AccountUtil.getUid()) {
                selfInLiving = true
            }

            var oldInfo: MicInfo?
            synchronized(userLivingList) {
                oldInfo = userLivingList.remove(changeUid)
            }
            // A user is appended when the new status is 1 and the old entry was absent or not 1. A
            // user is removed when the status goes from 1 to 2 or 3. For example, old {A:1, B:1}
            // and new [A:1, B:2, C:1] give append [C] and remove [B].
            if (info.status == 1) {
                if (oldInfo == null) {
                    appendLiveUser.add(info)
                    continue
                } else {
                    if (oldInfo.status != 1) {
                        appendLiveUser.add(info)
                        continue
                    }
                }
            }
            if (info.status == 2 || info.status == 3) {
                // 直播状态变为断流或者直播结束
                if ((oldInfo != null) && (oldInfo.status == 1)) {
                    removeLiveUser.add(info)
                }
            }
        }
        // Leftover users that had status 1 are also removed, such as D in old {D:1} when D is
        // missing from the new list. The map is then rebuilt from livingUsers to become the next
        // baseline.
        synchronized(userLivingList) {
            if (!userLivingList.isEmpty()) {
                for (item in userLivingList.entries) {
                    if (item.value.status == 1) {
                        removeLiveUser.add(item.value)
                    }
                }
            }
            userLivingList.clear()
            for (info in livingUsers) {
                userLivingList[info.uid] = info
            }
        }
        if (state == 1) {
            // 初始化拉流
            var settingSource = false
            // A debug-only preference, read only when the environment settings are shown. It
            // forces the anchor path.
            if (SystemUtils.isShowEnvSetting()) {
                settingSource = SettingFlags.getBoolean("multivideo_ramdon_force_source_watch", false)
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "settingSource true!!!")
                }
            }

            // The local user being on mic, the first list, or the debug flag selects the anchor
            // path, where each stream is pulled on its own. Otherwise the audience path watches
            // the mixed stream. firstUpdate is cleared only on the anchor branch.
            if (selfInLiving || firstUpdate || settingSource) {
                // 主播拉自己的流
                state = 2
                liveSession?.setAudienceMode(false)
                firstUpdate = false
                anchorStartWatchAndStartLive(livingUsers)
            } else {
                // 观众拉流
                state = 3
                liveSession?.setAudienceMode(true)
                audienceStartWatch(livingUsers)
            }
        } else if (state == 2) {
            // 观众上麦或者下麦
            updateLivingStatus(livingUsers, appendLiveUser, removeLiveUser)
        } else if (state == 3) {
            // In state 3, other list changes only refresh userLivingList above. The tiles follow
            // the mix metadata callbacks instead.
            if (selfInLiving) {
                // 观众变为主播
                stopAudienceWatch()
                state = 2
                liveSession?.setAudienceMode(false)
                anchorStartWatchAndStartLive(livingUsers)
            }
        }
    }

    private fun stopAudienceWatch() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "stopAudienceWatch state:$state")
        }
        // Does nothing unless on the audience path, so it is harmless in onDestroy and in
        // switchToAnchorSystem.
        if (state == 3) {
            videoManager.resetWatchView()
            audienceWatcher?.stopWatchLive(ownerUid, true)
            audienceWatcher = null
        }
    }

    /**
     * 更新上麦状态
     * @param appendLiveUser 开麦并且上麦的人员
     * @param removeLiveUser 下麦的人员{不管是取消开麦还是下麦都算}
     */
    private fun updateLivingStatus(livingUsers: List<MicInfo>, appendLiveUser: List<MicInfo>, removeLiveUser: List<MicInfo>) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "updateLivingStatus livingUsers:$livingUsers, appendLiveUser:$appendLiveUser, removeLiveUser:$removeLiveUser")
        }
        // Users with status 1 or 3 get video tiles and users with status 2 get disconnect
        // placeholders. Other statuses get neither.
        val livingList = ArrayList<MicInfo>()
        val disConnList = ArrayList<MicInfo>()
        for (info in livingUsers) {
            if (info.status == 1 || info.status == 3) {
                livingList.add(info)
            } else if (info.status == 2) {
                disConnList.add(info)
            }
        }
        val micPosition = VideoLayoutCalculator.calculateLivingPositions(livingList, viewWidth, viewHeight)
        val disconnMic = VideoLayoutCalculator.calculateDisconnectPositions(viewWidth, disConnList)
        // The tile layout goes to the SDK, with the background covering the whole view, before any
        // remote preview below is started.
        updateMultiVideoViewLayoutParam(
            micPosition,
            VideoPositionWrapper(0, 0, 0, 0, viewWidth, viewHeight),
            bgBitmap,
            videoManager.getAnchorVideoView()
        )
        for (info in appendLiveUser) {
            val changeUid = info.uid
            if (changeUid == AccountUtil.getUid()) {
                // The local camera starts only once. A non-null selfPreview means it is already
                // running.
                if (selfPreview == null) {
                    startSelfLive()
                }
            } else {
                // A remote user is previewed only if the calculator gave them a slot. The cover
                // stays shown until onRemoteVideoPlay hides it.
                for (wrapper in micPosition) {
                    if (changeUid == wrapper.uid) {
                        videoManager.showVideoCover(changeUid, wrapper)
                        startMultiRemotePreview(cid, changeUid.toString())
                    }
                }

                if (micPosition.isNotEmpty()) {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info(TAG, "mute all config:$config")
                    }
                    // Remote audio is muted only when the config asks for it and at least one slot
                    // exists.
                    if (config?.shouldMuteAllVoice == true) {
                        VoiceSdkHelper.muteAllRemoteAudio(liveService)
                    }
                }
            }
        }
        for (info in removeLiveUser) {
            val changeUid = info.uid
            // A remote user's cover and stream are stopped. For the local user, capture is stopped
            // and the preview view is removed.
            if (changeUid != AccountUtil.getUid()) {
                videoManager.hideVideoCover(changeUid)
                stopMultiRemotePreview(cid, info.uid.toString(), info.position)
            } else {
                if (selfPreview != null) {
                    selfPreview!!.stopLive()
                }
                videoManager.removeSelfPreview()
                selfPreview = null
            }
        }
        // Finds the local user's slot, if any. A null result removes the self preview.
        var selfMic: VideoPositionWrapper? = null
        for (mic in micPosition) {
            if (mic.uid == AccountUtil.getUid()) {
                selfMic = mic
                break
            }
        }
        updateSelfPreview(selfMic)

        // 计算断流和直播的位置
        val position = VideoLayoutCalculator.calculateLivingPositions(livingList, viewWidth, viewHeight)
        // Living slots and placeholders are published to nick views, the shared wrapper list and
        // the listeners on the main thread.
        updateAllViewPositionAndNotify(position, disconnMic)
        setVideoPositions(micPosition)

        // Capture quality drops as more users are on mic: 1–3 users give 3, 4–6 give 2, and 7 or
        // more give 1. With 5 living users, for example, the value is 2.
        selfPreview?.updateVideoQuality(
            when {
                livingList.size <= 3 -> {
                    3
                }
                livingList.size <= 6 -> {
                    2
                }
                else -> {
                    1
                }
            }
        )
    }

    private fun setVideoPositions(position: ArrayList<VideoPositionWrapper>) {
        videoManager.updateVideoPositions(position)
    }

    private fun updateSelfPreview(mic: VideoPositionWrapper?) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "updateSelfPreview , mic:${mic}")
        }
        if (mic == null) {
            videoManager.removeSelfPreview()
        } else {
            videoManager.showSelfPreview(mic, viewWidth)
        }
    }

    private fun updateAllViewPositionAndNotify(
        videoLayoutParams: ArrayList<VideoPositionWrapper>, mic: ArrayList<VideoPositionWrapper>
    ) {
        // Posted to the main thread so that the shared wrapper list and the listener calls are
        // only touched there, the same as in register and unregister.
        YYTaskExecutor.postToMainThread {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "updateAllViewPositionAndNotify videoLayoutParams:$videoLayoutParams, mic:$mic， config:$config")
            }
            if (config?.showVideoNick == true) {
                videoManager.updateNickViews(videoLayoutParams, mic)
            }
            // Living slots come first and disconnect placeholders follow, in the order listeners
            // receive them.
            val all = videoLayoutParams + mic
            // 更新当前的Wrapper集合
            videoPositionWrappers.clear()
            videoPositionWrappers.addAll(all)

            layoutChangeListeners.forEach { it.onVideoLayoutChange(all) }
        }
    }

    /**
     * 主播拉流
     */
    private fun anchorStartWatchAndStartLive(livingUsers: ArrayList<MicInfo>) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "anchorStartWatchAndStartLive users:$livingUsers")
        }
        val totalDisConnection = ArrayList<MicInfo>()
        val livingList = ArrayList<MicInfo>()
        for (info in livingUsers) {
            if (info.status == 1 || info.status == 3) {
                livingList.add(info)
            } else if (info.status == 2) {
                totalDisConnection.add(info)
            }
        }
        // Every user with status 1 or 3 is treated as newly appended and no one as removed, so all
        // remote previews and the local camera start from nothing.
        updateLivingStatus(livingUsers, livingList, ArrayList<MicInfo>())
    }

    private fun startSelfLive() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "startSelfLive")
        }
        // Assigned before the post, so a second self entry in the same pass already sees a
        // non-null selfPreview. startLive runs on the main thread with an empty camera callback.
        selfPreview = AnchorLiveWatcher(liveService)
        videoManager.removeSelfPreview()
        val previewCallback = object : ICameraPreviewCallback {}
        YYTaskExecutor.postToMainThread {
            selfPreview?.startLive(
                videoManager.getSelfPreviewView(),
                cid,
                3,
                previewCallback
            )
        }
    }

    /**
     * 观众拉流
     */
    private fun audienceStartWatch(livingUsers: ArrayList<MicInfo>) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "audienceStartWatch")
        }
        // Before the stream starts, the mixed-stream view covers the whole measured area under
        // ownerUid.
        videoManager.showAudienceVideo(ownerUid, VideoPositionWrapper(ownerUid, 0, 0, 0, viewWidth, viewHeight))
        audienceWatcher = AudienceMultiVideoWatcher(object : MixFrameListener {

            override fun onMixFrameContentType(
                player: IAthLiveMediaPlayer?,
                width: Int,
                height: Int,
                scaleType: Int,
                infos: ArrayList<ATHLiveMixVideoInfo>
            ) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "onATHRecMixFrameContentType state:$state, w:$width, h:$height, t:$scaleType, info:$infos")
                }
                // Mix callbacks can still arrive after a switch to the anchor path. They are
                // ignored outside state 3.
                if (state != 3) {
                    // 不是观看态
                    return
                }
                // Positions are numbered from 1 in mix order. The local user is skipped, and each
                // other user's cover is shown or hidden by frameContentTYpe.
                infos.forEachIndexed { index, postInfo ->
                    val changeUid = StringUtils.safeParseLong(postInfo.uid)
                    if (changeUid != AccountUtil.getUid()) {
                        if (postInfo.frameContentTYpe == 2) {
                            videoManager.showVideoCover(
                                changeUid,
                                VideoPositionWrapper(
                                    changeUid,
                                    index + 1,
                                    postInfo.info.layoutX,
                                    postInfo.info.layoutY,
                                    postInfo.info.layoutW,
                                    postInfo.info.layoutH,
                                    1
                                )
                            )
                        } else {
                            videoManager.hideVideoCover(changeUid)
                        }
                    }
                }
            }

            override fun onMixVideoInfo(
                player: IAthLiveMediaPlayer?,
                layoutWidth: Int,
                layoutHeight: Int,
                scaleType: Int,
                videoInfos: ArrayList<ATHMixLayoutVideoInfo>
            ) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "onATHRecMixVideoInfo state:$state, w:$layoutWidth, h:$layoutHeight, t:$scaleType, infos:$videoInfos")
                }
                if (state != 3) {
                    return
                }
                // Tile positions come straight from the mix layout, numbered from 1 in the order
                // of videoInfos.
                val liveUids = HashSet<Long>()
                var index = 0
                val postWrappers = ArrayList<VideoPositionWrapper>()
                for (postInfo in videoInfos) {
                    val changeUid = StringUtils.safeParseLong(postInfo.uid)
                    liveUids.add(changeUid)
                    postWrappers.add(VideoPositionWrapper(changeUid, ++index, postInfo.layoutX,
                        postInfo.layoutY, postInfo.layoutW, postInfo.layoutH, 1))
                }
                // Anyone in userLivingList who is missing from the mix becomes a placeholder. For
                // example, map {A, B, C} with mix [A, C] gives a placeholder for B.
                val disconnected = ArrayList<MicInfo>()
                synchronized(userLivingList) {
                    for (item in userLivingList.entries) {
                        // 只要不在直播列表里的都当做断流处理
                        if (!liveUids.contains(item.key)) {
                            disconnected.add(item.value)
                        }
                    }
                }
                val disconnectPositions = VideoLayoutCalculator.calculateDisconnectPositions(viewWidth, disconnected)
                updateAllViewPositionAndNotify(
                    postWrappers,
                    disconnectPositions
                )
            }

            // Only logs; the extra media data is not used.
            override fun onRecvMediaExtraInfo(player: IAthLiveMediaPlayer?, uid: String?, data: ByteBuffer?, length: Int) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "onRecvMediaExtraInfo state:$state, uid:${uid}, data:${data}, l:$length")
                }
            }

            override fun onVideoSizeChanged(player: IAthLiveMediaPlayer?, state: Int, oldState: Int, changeReason: Int) {
            }

            override fun onPlayStart(player: IAthLiveMediaPlayer?, width: Int, height: Int) {
                // With shouldMuteAllVoice set, the mixed stream's audio is turned down to 0 when
                // playback starts.
                if (config?.shouldMuteAllVoice == true) {
                    player?.setAudioStreamsVolume(0)
                }
            }

        },
            object : JoinControl {
                override fun addJoinListener(listener: JoinListener, notifyIfJoined: Boolean) {
                    liveSession?.addJoinListener(listener, notifyIfJoined)
                }

                override fun removeJoinListener(listener: JoinListener) {
                    liveSession?.removeJoinListener(listener)
                }

                override fun setAudienceMode(audience: Boolean) {
                    liveSession?.setAudienceMode(audience)
                }

                // The watcher's play notice is passed on as a video start for the parsed uid, with
                // false as the last argument whatever isCdn is.
                override fun onRemoteVideoPlay(uid: String, width: Int, height: Int, elapsed: Int, isCdn: Boolean) {
                    liveCallback?.onVideoStart(StringUtils.safeParseLong(uid), width, height, false)
                }
            })

        audienceWatcher?.setWatchCallback(object : BaseLiveWatcher.Callback {
            override fun onStateChanged() {

            }

        })
        audienceWatcher?.setErrorCallback(object : WatchErrorCallback {
            override fun onWatchLiveFailed(code: Int, reason: String) {
                // Refreshes noOneLiving, hides the mixed view and, if no one is on mic, shows
                // placeholders for every stored user.
                updateNoOneLiving()
                audienceWatcher?.let { watcher ->
                    val cdnEnd = watcher.isCdnEnd()
                    val cdnMicInfoEmpty = watcher.isCdnMicInfoEmpty()
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info(TAG, "onWatchLiveFailed code:$code, reason:$reason, nooneliving:$noOneLiving, cdnEnd:$cdnEnd, cdnMicInfoEmpty:$cdnMicInfoEmpty")
                    }
                    videoManager.hideAudienceVideo(ownerUid)
                    if (noOneLiving) {
                        updateAllViewPositionAndNotify(
                            ArrayList(),
                            VideoLayoutCalculator.calculateDisconnectPositions(viewWidth, userLivingList.values.toMutableList())
                        )
                    }
                    // Any code other than -4 or -5 switches to the anchor path. For those two
                    // codes it also switches, unless the CDN has both ended and reported empty mic
                    // info.
                    if (code != -4 && code != -5) {
                        switchToAnchorSystem()
                    } else if (cdnEnd && cdnMicInfoEmpty) {
                        if (MLog.isLogLevelBlowInfo()) {
                            MLog.info(TAG, "only wait cdn " + userLivingList.size)
                        }
                        if (userLivingList.isNotEmpty()) {
                        }
                    } else if (cdnEnd && !cdnMicInfoEmpty) {
                        switchToAnchorSystem()
                    } else if (!cdnEnd && cdnMicInfoEmpty) {
                        switchToAnchorSystem()
                    } else if (!cdnEnd && !cdnMicInfoEmpty) {
                        switchToAnchorSystem()
                    }
                }
            }

            private fun switchToAnchorSystem() {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "switchToAnchorSystem")
                }
                // The error callback is detached first, so the stopping watcher cannot call this
                // again.
                audienceWatcher?.setErrorCallback(null)
                // The mixed stream stops while the state is still 3.
                stopAudienceWatch()
                val list = ArrayList<MicInfo>(userLivingList.values)
                synchronized(userLivingList) {
                    // The map is cleared and firstUpdate is set so that the replayed list is
                    // treated as new and not skipped as a duplicate. Setting state 1 then routes
                    // it to anchorStartWatchAndStartLive.
                    userLivingList.clear()
                }
                state = 1
                firstUpdate = true
                updateMultipleVideo(list)
            }
        })
        audienceWatcher?.setBufferStartListener(object : BufferStartListener {
            override fun onBufferStart(cid: String?) {
                // Same placeholder refresh as on failure. A retry is made only while on the
                // audience path and when the CDN has ended with empty mic info.
                updateNoOneLiving()
                val cdnEnd = audienceWatcher?.isCdnEnd() ?: false
                val micInfoEmpty = audienceWatcher?.isCdnMicInfoEmpty() ?: false
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "onBufferStart on buffer start cid:$cid, state:$state, mCdnNoOneLivingOnlyUseUpdateView:$noOneLiving, cdnEnd:$cdnEnd, micInfoEmpty:$micInfoEmpty")
                }
                if (state == 3) {
                    if (noOneLiving) {
                        updateAllViewPositionAndNotify(
                            ArrayList(),
                            VideoLayoutCalculator.calculateDisconnectPositions(viewWidth, userLivingList.values.toMutableList())
                        )
                    }
                    if (cdnEnd && micInfoEmpty) {
                        audienceWatcher?.retryWatch()
                    }
                }
            }

        })
        // Auto line change is turned off so that failures reach the fail and buffer listeners
        // above rather than being retried silently.
        audienceWatcher?.setEnableAutoChangeCdn(false)
        // The mixed stream plays into the audience view as the owner's video.
        audienceWatcher?.watchView = videoManager.getAudienceVideoView()
        // The view and owner are set before bind and startWatch, so the watcher has them when
        // playback begins.
        audienceWatcher?.roomOwnerUid = ownerUid
        audienceWatcher?.bind(cid, liveService)
        audienceWatcher?.startWatch()
    }

    /**
     * 检测麦位上是否有人在播
     */
    private fun updateNoOneLiving() {
        // Assumes no one is on mic and clears the flag on the first entry with status 1 or 3. For
        // example, {A:2, B:3} gives false and {A:2} gives true.
        noOneLiving = true
        synchronized(userLivingList) {
            for (item in userLivingList.values) {
                if (item.status == 1 || item.status == 3) {
                    noOneLiving = false
                }
            }
        }
    }

    override fun registerMultiVideoLayoutChangeListener(listener: OnVideoLayoutChangeListener, notify: Boolean) {
        YYTaskExecutor.postToMainThread {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "registerMultiVideoLayoutChangeListener  $listener, notify:$notify")
            }
            // 避免重复注册同一个listener
            if (!layoutChangeListeners.contains(listener)) {
                layoutChangeListeners.add(listener)
            }

            if (notify) {
                // Gets the current wrappers right away. Because this runs in the main-thread
                // queue, it sees every layout posted before it.
                listener.onVideoLayoutChange(videoPositionWrappers)
            }
        }
    }

    override fun unRegisterMultiVideoLayoutChangeListener(listener: OnVideoLayoutChangeListener) {
        YYTaskExecutor.postToMainThread {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "unRegisterMultiVideoLayoutChangeListener :$listener")
            }
            layoutChangeListeners.remove(listener)
        }
    }

    private fun updateMultiVideoViewLayoutParam(
        videoPositionWrappers: ArrayList<VideoPositionWrapper>,
        bgPositionWrapper: VideoPositionWrapper,
        bg: Bitmap?,
        v: ViewGroup?
    ) {
        // True when the list is empty or holds only the local user. In either case the anchor view
        // is hidden.
        val noUserInfoInList = videoPositionWrappers.isEmpty()
                || videoPositionWrappers.size == 1 && videoPositionWrappers[0].uid == AccountUtil.getUid()

        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "updateMultiVideoViewLayoutParam videoPositionWrappers:$videoPositionWrappers, bgPositionWrapper:$bgPositionWrapper, bg:$bg, v:$v, onViewReady:$viewReady, noUserInfoInList:$noUserInfoInList, hasUserShowing:$hasUserShowing")
        }

        if (noUserInfoInList) {
            val hideViewRunnable = Runnable {
                v?.visibility = View.GONE
            }
            // If already on the main thread, the view is hidden at once; otherwise the change is
            // posted.
            if (YYTaskExecutor.isMainThread()) {
                hideViewRunnable.run()
            } else {
                YYTaskExecutor.postToMainThread(hideViewRunnable)
            }
        } else {
            v?.setVisibleRight()
        }

        // Sends the layout when someone is shown, plus one last time when the view becomes empty.
        // For example, [A, B] is sent, then [] is sent and clears hasUserShowing, and a further []
        // is skipped.
        if (!noUserInfoInList || hasUserShowing) {
            hasUserShowing = !noUserInfoInList
            val list = ArrayList<tv.athena.live.api.videoarea.VideoPositionWrapper>()
            videoPositionWrappers.forEach {
                list.add(VideoLayoutCalculator.toAthenaPosition(it))
            }
            VoiceSdkHelper.updateMultiVideoLayout(  // 更新多人连麦位置
                liveService,
                list,
                VideoLayoutCalculator.toAthenaPosition(bgPositionWrapper),
                bg,
                v
            )
        }
    }

    /**
     * 开启多人连麦在给定媒体次的播放视图显示相关媒体流
     *
     */
    private fun startMultiRemotePreview(sid: String, remoteUid: String) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "startMultiRemotePreview sid:$sid, remoteUid:$remoteUid")
        }
        // Asks the SDK for the remote user's video in this channel; the cover shown by the caller
        // stays up until onRemoteVideoPlay.
        VoiceSdkHelper.startRemotePreview(liveService, sid, remoteUid, 2)
    }

    /**
     * 关闭多人连麦的相关媒体流显示
     *
     */
    private fun stopMultiRemotePreview(sid: String, remoteUid: String, seatPosition: Int) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "stopMultiRemotePreview sid:$sid, remoteUid:$remoteUid, seatPosition:$seatPosition")
        }
        // Hides the cover, stops the SDK preview and drops the user's stats entry, in that order.
        videoManager.hideVideoCover(StringUtils.safeParseLong(remoteUid))
        VoiceSdkHelper.stopRemotePreview(liveService, sid, remoteUid)
        statsReporter.removeUser(remoteUid)
    }

    // 停止拉流
    private fun stopAnchorWatch() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "stopAnchorWatch, infos:$userLivingList, state:$state")
        }
        // Acts only on the anchor path. Each stored entry with status 1 has its preview stopped,
        // and local capture stops if it was started.
        if (state == 2) {
            synchronized(userLivingList) {
                for (item in userLivingList.entries) {
                    if (item.value.status == 1) {
                        stopMultiRemotePreview(cid, item.value.uid.toString(), item.value.position)
                    }
                }
            }
            selfPreview?.stopLive()
        }
    }

    override fun updateMultiMicStatus(micStatus: ArrayList<MicStatusBean>) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "updateMultiMicStatus micStatus:$micStatus")
        }
        videoManager.updateMicStatus(micStatus)
    }

    override fun updateUserSpeaking(volumes: HashMap<Long, Int>) {
        videoManager.updateSpeaking(volumes)
    }

    /**
     * 当前生命周期结束
     */
    override fun onDestroy() {
        // The stop calls below run before state becomes 4, because they check for state 3 and
        // state 2. Setting 4 first would leave streams running.
        super.onDestroy()
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "onDestroy mCurState:$state")
        }
        statsReporter.release()
        VoiceSdkHelper.unregisterThunderListener(liveService, thunderListener)
        videoManager.resetWatchView()
        stopAudienceWatch()
        stopAnchorWatch()
        state = 4
        videoManager.destroy()
        layoutChangeListeners.clear()
        liveSession?.removeJoinListener(joinListener)
        // Clears the stored mask id, so it is reset each time this watcher is destroyed.
        resetMaskId()
    }

    // 重置多人连麦的蒙版 id
    fun resetMaskId() {
        // Writes -1 under mask_id in the multi video preferences. apply() saves it asynchronously.
        LiveConstansUtil.getMultiVideoSp().edit().putInt(
            "mask_id",
            -1
        ).apply()
    }

    /**
     * 多人连麦拉流视窗
     */
    override fun getMultiLiveWatchView(): YYFrameLayout? {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "getMultiLiveWatchView state:$state")
        }
        // The anchor view is returned only in state 2. Every other state, including before init
        // and after destroy, returns the audience view.
        return if (state == 2) videoManager.getAnchorVideoView() else videoManager.getAudienceVideoView()
    }

    override fun getMultiVideoMicView(): YYFrameLayout? {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "getMultiVideoMicView state:$state")
        }
        // The mic view exists only on the anchor path; null in any other state.
        return if (state == 2) videoManager.getMicView() else null
    }

    override fun updateMultiVideoMini(container: FrameLayout, mini: Boolean) {
        // Recomputes the anchor layout for a different container from the stored mic list, and
        // only on the anchor path.
        YYTaskExecutor.postToMainThread {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "updateMultiVideoMini container:$container, mini:$mini, cur:$state")
            }
            if (state == 2) {
                val livingList = ArrayList<MicInfo>()
                val disConnList = ArrayList<MicInfo>()
                synchronized(userLivingList) {
                    for (info in userLivingList.values) {
                        if (info.status == 1 || info.status == 3) {
                            livingList.add(info)
                        } else if (info.status == 2) {
                            disConnList.add(info)
                        }
                    }
                }

                val containerMeasure = VideoLayoutCalculator.measureSize(container)
                val parentWidth = containerMeasure[0]
                val parentHeight = if (StatusBarManager.isTranslucent()) {
                    // The status bar height is added only in full mode. For example, a 600-pixel
                    // mini container with a translucent bar stays 600.
                    if (containerMeasure[1] < ScreenUtils.getInstance().heightPixels && !mini) {
                        containerMeasure[1] + StatusBarManager.getStatusBarHeight(context)
                    } else {
                        containerMeasure[1]
                    }
                } else {
                    containerMeasure[1]
                }
                val micPosition = VideoLayoutCalculator.calculateLivingPositions(livingList, parentWidth, parentHeight)
                val disconnMic = VideoLayoutCalculator.calculateDisconnectPositions(parentWidth, disConnList)
                // Unlike updateLivingStatus, this resizes tiles and placeholders without notifying
                // the layout listeners.
                videoManager.updateMicPositions(disconnMic)
                updateMultiVideoViewLayoutParam(
                    micPosition,
                    VideoPositionWrapper(0, 0, 0, 0, parentWidth, parentHeight),
                    bgBitmap,
                    videoManager.getAnchorVideoView()
                )
                videoManager.updateVideoPositions(micPosition)
            }
        }
    }

    /**
     * These UI calls go straight to VideoViewManager, whatever the state.
     */
    override fun showLightEffectView(data: MultiVideoLightItemData) {
        videoManager.showLightEffect(data)
    }

    override fun closeLightEffectView() {
        videoManager.closeLightEffect()
    }

    override fun showUserInfoOnMic() {
        videoManager.showUserInfo()
    }

    override fun hideUserInfoOnMic() {
        videoManager.hideUserInfo()
    }
}
