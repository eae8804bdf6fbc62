/*
 * Keeps one media room per channel id in a concurrent map, creates voice rooms on demand and
 * leaves them when they are removed. Construction registers for account-change notifications and
 * schedules pre-initialization, which is delayed on low-end devices and skipped without a
 * logged-in uid. Room middle infos are fetched over RPC in batches into a cache that
 * getRoomMiddleInfo reads. External video previews parse the middle-ware info, pick a CDN line by
 * the preload code rate, then create or reuse the room for the cid and watch it. Play, size and
 * failure events come back through one shared ExtVideoListener that setExtVideoCallback sets up.
 */
package com.yy.voice.mediav1impl

import android.content.Context
import com.yy.appbase.account.AccountUtil
import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.memoryrecycle.views.YYFrameLayout
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.tmp.PageResponse
import com.yy.base.utils.StringUtils
import com.yy.framework.core.Environment
import com.yy.framework.core.INotify
import com.yy.framework.core.Notification
import com.yy.framework.core.NotificationCenter
import com.yy.framework.core.NotificationDef
import com.yy.hiyo.proto.ProtoManager
import com.yy.hiyo.proto.callback.SimpleProtoCallback
import com.yy.hiyo.voice.base.mediav1.bean.CdnStreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.From
import com.yy.hiyo.voice.base.mediav1.bean.IMediaRoom
import com.yy.hiyo.voice.base.mediav1.bean.MediaRoomType
import com.yy.hiyo.voice.base.mediav1.bean.StateContainer
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.StreamType
import com.yy.hiyo.voice.base.mediav1.bean.VideoLoadInfo
import com.yy.hiyo.voice.base.mediav1.callback.IWatchVideoCallback
import com.yy.hiyo.voice.base.mediav1.protocal.OnVideoPlayListener
import com.yy.hiyo.voice.base.mediav1.protocal.OnVideoSizeChangeListener
import com.yy.hiyo.voice.base.mediav1.protocal.OnWatchVideoFailCallback
import com.yy.hiyo.voice.base.mediav1.protocal.WatchFail
import com.yy.hiyo.voice.base.mediav1.service.IMediaRoomService
import com.yy.voice.mediav1impl.room.VoiceRoomImpl
import com.yy.voice.yyvoicemanager.TaskDispatcher
import net.ihago.room.api.rrec.GetLiveRoomMiddleInfosReq
import net.ihago.room.api.rrec.GetLiveRoomMiddleInfosRes
import tv.athena.live.component.business.utils.ATHVideoUtils
import java.util.concurrent.ConcurrentHashMap

class MediaRoomService(val env: Environment) : IMediaRoomService{

    private val logTag = "MediaRoomService"

    // 使用并发map确保多线程访问时的线程安全性
    private val rooms = ConcurrentHashMap<String, IMediaRoom>()
    /**
     * A single adapter is passed to every VoiceRoomImpl this service creates, so all rooms reach
     * the environment and UI through the same object.
     */
    private val mediaInterface = MediaInterfaceListener(this)

    // 获取预加载码率的获取器
    private var codeRateFetcher: IMediaRoomService.ICodeRateFetcher? = null
    // 使用并发map确保多线程访问时的线程安全性
    private val middleInfoCache = ConcurrentHashMap<String, String>()

    /**
     * One listener is shared by all rooms used for external video. It holds the current callback
     * and the last VideoLoadInfo, and stays null until setExtVideoCallback gets a non-null
     * callback.
     */
    private var extVideoListener : ExtVideoListener? = null

    /**
     * Reacts only to account changes; on that notification pre-initialization is scheduled again,
     * so it runs for the new account's uid.
     */
    private val loginNotify = object : INotify {
        override fun notify(notification: Notification) {
            if (NotificationDef.N_LOGIN_ACCOUNT_CHANGED == notification.id){
                // 账号切换后重新预初始化
                preInitMedia()
            }
        }

    }

    init {
        NotificationCenter.getGlobalInstance().register(NotificationDef.N_LOGIN_ACCOUNT_CHANGED, loginNotify)
        preInitMedia()
    }

    /**
     * 预初始化媒体信息
     *
     * 此函数旨在根据应用程序的当前状态和配置异步初始化媒体信息
     * 它将判断当前用户的唯一标识符（uid），并在初始条件满足的情况下触发媒体初始化任务
     */
    private fun preInitMedia() {
        // 初始化延迟时间为0，表示默认情况下不延迟初始化
        var delayTime = 0L

        // 检查是否命中低端手机业务操作的开关（特性ID为1）
        if (PageResponse.isHitLowPhoneBusinessOpEnable(1)) {
            // 如果命中开关，则设置基础延迟时间为5000毫秒（5秒）
            delayTime = 5000L;
            // 检查当前设备是否为超低端手机
            if (RuntimeContext.isPhoneSuperLow()) {
                // 对于超低端手机，设置更长的延迟时间为10000毫秒（10秒）
                delayTime = 10000L;
            }
        }

        // The uid is read inside the posted task, after the delay, so a login completed during the
        // 5 or 10 second wait still triggers initialization.
        YYTaskExecutor.postToMainThread({
            val uid: Long = AccountUtil.getUid()
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(logTag, "preInitMedia uid:$uid")
            }

            // A uid of 0 or less means no logged-in account, so nothing is dispatched; a later
            // account change retries.
            if (uid > 0) {
                // 异步任务分发，用于初始化媒体
                TaskDispatcher.post(PreInitTask.instance)
            }
        }, delayTime)
    }

    /**
     * 创建媒体房间实例
     *
     * @param cid 房间cid
     * @param roomType 媒体房间类型枚举，如语音房间
     * @param context 上下文对象
     * @return 媒体房间实例如果已存在，则返回现有实例，否则创建新实例
     */
    override fun createMediaRoom(
        cid: String,
        roomType: MediaRoomType,
        context: Context
    ): IMediaRoom {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(logTag, "createMediaRoom cid:$cid, type:$roomType")
        }

        // 检查待创建的房间是否已存在，如果存在则直接返回，并记录错误日志
        var room = rooms[cid]
        // Creating the same cid twice is logged as an error but does not fail: the caller gets the
        // existing room, whatever roomType it passed.
        if (room != null) {
            MLog.error(logTag, "createMediaRoom cid:$cid, type:$roomType has already exist!!$room")
            return room
        }

        // 根据房间类型创建对应的语音房间
        if (roomType === MediaRoomType.VoiceRoom) {
            // Rooms are keyed by cid, so getRoom, destroyRoom and the stop scans all find this
            // instance later.
            room = VoiceRoomImpl(cid, mediaInterface)
            rooms[cid] = room
        }
        // 返回房间实例
        return room!!
    }

    override fun getRoom(cid: String): IMediaRoom? {
        return rooms[cid]
    }

    override fun destroyRoom(cid: String) {
        // The room is removed from the map before leave is called, so an unknown or already
        // destroyed cid does nothing.
        val room = rooms.remove(cid)
        room?.leave()
    }

    /**
     * 初始化媒体配置
     *
     * 设置获取预加载码率所用的获取器
     *
     * @param fetcher 一个实现了ICodeRateFetcher接口的实例，用于获取媒体播放所需的码率
     */
    fun initMedia(fetcher: IMediaRoomService.ICodeRateFetcher) {
        // 保存码率获取器，以便后续使用
        codeRateFetcher = fetcher
    }

    /**
     * Every cid not in ids is destroyed, and removing while iterating is allowed because
     * ConcurrentHashMap iterators are weakly consistent. For rooms a, b, c and ids [b], rooms a
     * and c are left and removed.
     */
    fun destroyRoomExcept(ids: List<String>) {
        for ((key, _) in rooms) {
            if (!ids.contains(key)) {
                destroyRoom(key)
            }
        }
    }

    /**
     * 获取预加载的编码率
     *
     * 该方法尝试从预设的编码率提供器中获取编码率如果提供器不存在或未返回有效的编码率，
     * 则返回一个空字符串
     *
     * @return String 预加载的编码率，如果不存在或无法获取，则返回空字符串
     */
    override val preloadCodeRate: String
        get() = /**利用codeRateFetcher获取预加载的编码率 */
            codeRateFetcher?.codeRate ?: ""

    /**
     * Splits cids into requests of at most 50 by sending the first 50 and recursing on the rest;
     * 120 cids give requests of 50, 50 and 20. An empty list sends nothing, and no request waits
     * for an earlier reply.
     */
    fun preloadRoomMiddleInfos(cids: List<String>) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(logTag, "preloadRoomMiddleInfos size:" + cids.size)
        }

        if (cids.isEmpty()) {
            return
        }

        val BATCH_SIZE: Int = 50

        if (cids.size > BATCH_SIZE) {
            val firstBatch: List<String> = cids.subList(0, BATCH_SIZE)
            val rest: List<String> = cids.subList(BATCH_SIZE, cids.size)
            requestRoomMiddleInfos(firstBatch)
            preloadRoomMiddleInfos(rest)
        } else {
            requestRoomMiddleInfos(cids)
        }
    }

    /**
     * Merges the response into middleInfoCache: a non-empty info replaces the cached value and an
     * empty one removes the entry. Cids missing from the response keep what was cached before, and
     * failed responses leave the cache untouched.
     */
    private fun requestRoomMiddleInfos(list: List<String>) {
        val req = GetLiveRoomMiddleInfosReq.Builder().cids(list).build()
        ProtoManager.getInstance()
            .sendRpc(req, object :
                    SimpleProtoCallback<GetLiveRoomMiddleInfosRes>("GetLiveRoomMiddleInfosReq") {
                override fun onResponse(res: GetLiveRoomMiddleInfosRes, uri: Long, extra: String?) {
                    super.onResponse(res, uri, extra)
                    if (ProtoManager.isSuccessCode(uri)) {
                        val infos: Map<String, String> = res.infos
                        if (infos.isNotEmpty()) {
                            for (entry in infos.entries) {
                                if (StringUtils.isEmpty(entry.value)) {
                                    middleInfoCache.remove(entry.key)
                                } else {
                                    middleInfoCache[entry.key] = entry.value
                                }
                            }
                        }
                    }
                }
            })
    }

    /**
     * Returns null until a successful response has stored a non-empty info for cid.
     */
    fun getRoomMiddleInfo(cid: String): String? {
        return middleInfoCache[cid]
    }

    /**
     * 停止播放除指定cid外的所有CDN播放器
     *
     * @param cid 需保留播放的房间cid
     */
    fun stopPlayAllCdnPlayerExcept(cid: String) {
        // Compares each room's own getCid() with cid; every other room has its CDN watch stopped,
        // but all rooms stay in the map.
        for (value in rooms.values) {
            if (value.getCid() != cid) {
                value.stopCdnWatch()
            }
        }
    }
    fun isAnyRoomLivePlaying(): Boolean {
        for (value in rooms.values) {
            if (value.isPlayingVideo) {
                return true
            }
        }
        return false
    }

    fun setExtVideoCallback(callback: IWatchVideoCallback?) {
        // With a null callback, the listener is unregistered and dropped only if a video was
        // loaded through it, from every room, since each loadExtVideo cid registered it on its
        // room. Otherwise the listener object is kept with its callback cleared.
        if (callback == null){
            extVideoListener?.callback = null
            if (extVideoListener?.loadInfo != null){
                for (room in rooms.values) room.getWatcherManager()?.let {
                    it.unregisterOnVideoSizeChangeListener(extVideoListener)
                    it.unregisterOnVideoPlayListener(extVideoListener)
                    it.unRegisterOnWatchVideoFailCallback(extVideoListener)
                }
                extVideoListener = null
            }
        } else {
            // Reusing an existing listener keeps it registered on rooms from earlier loads, so
            // those rooms now report to the new callback.
            if (extVideoListener == null){
                extVideoListener = ExtVideoListener()
            }
            extVideoListener?.callback = callback
        }
    }

    fun loadExtVideo(info: VideoLoadInfo, container: YYFrameLayout) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(logTag, "loadExtVideo info: $info, container:$container")
        }

        // Stored before any validation, so every error callback below, and later play events from
        // the rooms, report this info. Nothing is stored when no listener has been set.
        extVideoListener?.loadInfo = info

        //获取cdn
        val middleWareInfo = info.getMiddleWareInfo()
        // Error code -1 means the middle-ware info is empty; -2 means it parsed to no CDN lines,
        // or no line was found for the rate.
        if (StringUtils.isNotEmpty(middleWareInfo)) {
            val lineStreamInfos = ATHVideoUtils.parseLineStreamInfo(middleWareInfo)
            if (lineStreamInfos.isNullOrEmpty()) {
                val errMsg = "midwareinfo parse without cdn info"
                MLog.error(logTag, errMsg)
                extVideoListener?.callback?.onPlayError(info, -2, errMsg)
            }else {
                // The choice of line depends on preloadCodeRate, which is empty until initMedia
                // supplies a fetcher that returns a rate.
                val findResult = StreamSelector.findLineStreamByRate(preloadCodeRate, lineStreamInfos)
                if (findResult != null) {
                    val streamInfo = CdnStreamInfo(
                        StreamType.STREAM_TYPE_CDN_AV,
                        if (findResult.joinUids.isEmpty()) "0" else findResult.joinUids[0].toLong().toString(),
                        findResult,
                        findResult.streamDefinition
                    )
                    // Returns the room already keyed by this cid if there is one, so repeated
                    // loads of the same cid reuse it.
                    val room = createMediaRoom(
                        info.getCid(),
                        MediaRoomType.VoiceRoom,
                        container.context
                    )
                    val watcherManager = room.getWatcherManager()
                    // With no watcher manager the load ends silently, with no error callback.
                    // Listeners are registered before watchLive, so the first play, size and
                    // failure events reach the callback.
                    watcherManager?.let {
                        it.registerOnVideoPlayListener(extVideoListener)
                        it.registerOnVideoSizeChangeListener(extVideoListener, true)
                        it.registerOnWatchVideoFailCallback(extVideoListener)
                        it.watchLive(streamInfo, container, From.EXT_PREVIEW)
                    }
                } else {
                    val errMsg = "get cdn from list error"
                    MLog.error(logTag, errMsg)
                    extVideoListener?.callback?.onPlayError(info, -2, errMsg)
                }
            }

        } else {
            val errMsg = "input midwareinfo error"
            MLog.error(logTag, errMsg)
            extVideoListener?.callback?.onPlayError(info, -1, errMsg)
        }
    }

    /**
     * Only the CDN watch is stopped: the room stays in the map and the shared listener stays
     * registered until destroyRoom or setExtVideoCallback(null).
     */
    fun stopLoadExtVideo(info: VideoLoadInfo) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(logTag, "stopLoadExtVideo info:$info")
        }
        val room = getRoom(info.getCid())
        room?.getWatcherManager()?.stopWatchCdn()
    }

    /**
     * Forwards room events to callback, tagged with loadInfo. An event is dropped when either of
     * them is null, and the stream info and uid arguments are ignored.
     */
    class ExtVideoListener(
        var callback: IWatchVideoCallback? = null,
        var loadInfo: VideoLoadInfo? = null
    ) : OnVideoPlayListener, OnVideoSizeChangeListener, OnWatchVideoFailCallback {

        override fun onVideoPlay(streamInfo: StreamInfo) {
            val info = loadInfo
            val call = callback
            if (info != null && call != null) {
                call.onVideoPlay(info)
            }
        }

        override fun onVideoSizeChangeListener(
            uid: String,
            width: Int,
            height: Int,
            rotation: Int
        ) {
            val info = loadInfo
            val call = callback
            if (info != null && call != null) {
                call.onSizeChange(info, width, height)
            }
        }

        override fun onWatchFailCallback(
            state: StateContainer,
            reason: WatchFail,
            msg: String?
        ) {
            val info = loadInfo
            val call = callback
            if (info != null && call != null) {
                // The failure reason is passed on as its enum ordinal, so reordering WatchFail
                // changes the codes callbacks receive.
                call.onPlayError(info, reason.ordinal, msg)
            }
        }

    }
}
