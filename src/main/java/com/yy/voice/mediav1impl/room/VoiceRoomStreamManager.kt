/*
 * Tracks the streams of one channel in a shared StreamHolder and tells registered listeners when
 * streams arrive, leave or end. listenLineInfo starts the flow: it arms a timeout report,
 * registers a thunder listener that adds or removes thunder video streams per remote uid, and
 * registers a line stream listener whose updates rebuild the CDN entries. setWatchLiveCallback
 * adds a thunder video stream for the cached video uid. bizChangeToVideoMode re-registers the
 * broadcast after a CDN end. The listening flag makes listenLineInfo register only once until
 * forceRefreshLineInfo clears it, and onDestroy drops the listeners, the timeout task and the
 * registrations.
 */
package com.yy.voice.mediav1impl.room

import android.content.Context
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.hiyo.voice.base.mediav1.bean.CdnStatus
import com.yy.hiyo.voice.base.mediav1.bean.CdnStreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.StreamHolder
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.StreamType
import com.yy.hiyo.voice.base.mediav1.bean.ThunderVideoStreamInfo
import com.yy.hiyo.voice.base.mediav1.callback.IStreamStatusListener
import com.yy.hiyo.voice.base.mediav1.protocal.IStreamManager
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.yyvoicemanager.yyvoicesdk.VoiceSdkHelper
import com.yy.yylite.commonbase.hiido.HiidoStatis
import java.util.concurrent.CopyOnWriteArrayList
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.wath.bean.LineStreamInfo
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener

/**
 * 音频业务流管理
 */
class VoiceRoomStreamManager(
    private val cid: String, private var liveService: ILiveService,
    context: Context, contact: RoomContact,
) : BaseLiveManager(context, contact), IStreamManager {

    private val tag = "VoiceRoomStreamManager_$cid"
    /**
     * Delay before timeoutTask runs. The same value is passed to the monitor report.
     */
    private val listenTimeoutMs = 10000L

    //全量流信息
    private val streamHolder: StreamHolder = StreamHolder(cid)

    //监听
    private val streamListeners = CopyOnWriteArrayList<IStreamStatusListener>()

    //缓存的有效流信息
    private val lineInfoList = ArrayList<LineStreamInfo>()

    /**
     * Held while the first-frame callback, a non-empty line update and setWatchLiveCallback change
     * the stream list.
     */
    private val lock = Any()

    /**
     * Set by listenLineInfo so later calls return early. Only forceRefreshLineInfo clears it.
     */
    private var listening = false     //是否在监听当前channel的流信息

    //listen超过时间一直没有响应则上报
    private val timeoutTask = Runnable {
        HiidoStatis.reportAppMonitorReturnCode("live/streamselect", listenTimeoutMs, "4")
    }

    /**
     * Listeners receive the holder itself, so they read its state as it is after the change that
     * triggered the notice.
     */
    private fun notifyStreamEnd(type: StreamType) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(tag, "notifyStreamEnd type:$type")
        }
        for (l in streamListeners) {
            l.onNoStream(streamHolder, type)
        }
    }

    private fun notifyInfoAdded(addedInfo: List<StreamInfo>, type: StreamType) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(tag, "notifyInfoAdded type:$type, addedInfo:$addedInfo")
        }
        for (l in streamListeners) {
            l.onStreamArrive(streamHolder, addedInfo, type)
        }
    }

    private fun notifyInfoRemoved(removedInfo: List<StreamInfo>, type: StreamType) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(tag, "notifyInfoRemove type:$type, addedInfo:$removedInfo")
        }
        for (l in streamListeners) {
            l.onStreamLeave(streamHolder, removedInfo, type)
        }
    }

    //thunder回调
    private val thunderListener = object : AbscThunderEventListener() {

        // Removes at most one thunder video stream for the leaving uid, stopping at the first
        // match. The thunder video uid is cleared only when a stream was actually removed.
        override fun onUserLeave(uid: Long, reason: Int) {
            super.onUserLeave(uid, reason)
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(tag, "onUserLeave: $uid, $reason")
            }
            var needStop = false
            for (streamInfo in streamHolder.streams) {
                if (uid.toString() == streamInfo.uid && streamInfo is ThunderVideoStreamInfo) {
                    streamHolder.streams.remove(streamInfo)
                    val removeList = ArrayList<StreamInfo>()
                    removeList.add(streamInfo)
                    notifyInfoRemoved(removeList, StreamType.STREAM_TYPE_THUNDER_VIDEO)
                    needStop = true
                    break
                }
            }

            if (needStop) {
                audioStreamControl()?.setThunderVideoUid("", false)
            }
        }

        override fun onFirstRemoteVideoFrame(uid: Long, width: Int, height: Int) {
            super.onFirstRemoteVideoFrame(uid, width, height)
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(tag, "onFirstRemoteVideoFrame: $uid, $width, $height")
            }
            // A stream is added only when the uid has no thunder video stream yet, so repeated
            // first frames for the same uid notify listeners once.
            synchronized(lock) {
                var hasVideo = false
                for (streamInfo in streamHolder.streams) {
                    if (uid.toString() == streamInfo.uid && streamInfo is ThunderVideoStreamInfo) {
                        hasVideo = true
                        break
                    }
                }
                if (!hasVideo) {
                    val streamInfo = ThunderVideoStreamInfo(StreamType.STREAM_TYPE_THUNDER_VIDEO, uid.toString())
                    streamHolder.streams.add(streamInfo)
                    val addList = ArrayList<StreamInfo>()
                    addList.add(streamInfo)
                    notifyInfoAdded(addList, StreamType.STREAM_TYPE_THUNDER_VIDEO)
                }
            }
        }
    }

    //流信息回调
    private val broadcastListener = object : IDataCallback<Int> {
        // Broadcast results are only logged and change no state.
        override fun onDataLoaded(result: Int) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(tag, "broadcastListener onDataLoaded $result")
            }
        }

        override fun onDataNotAvailable(errorCode: Int, desc: String) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(tag, "broadcastListener onDataNotAvailable errorCode:$errorCode, desc:$desc")
            }
        }

    }

    /**
     * Clearing the flag forces a fresh registration with empty info, even while already listening.
     */
    override fun forceRefreshLineInfo() {
        listening = false
        listenLineInfo("")
    }

    override fun listenLineInfo(info: String) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(tag, "listenLineInfo info:${info.length}, mListening:${listening} mStreamManager: $this")
        }
        if (listening) {
            return
        }
        //开启任务
        YYTaskExecutor.removeTask(timeoutTask)
        YYTaskExecutor.execute(timeoutTask, listenTimeoutMs)
        listening = true
        // The CDN is treated as unknown until the first line update arrives.
        streamHolder.cdnStatus = CdnStatus.CDN_CHECKING
        VoiceSdkHelper.registerThunderListener(liveService, thunderListener)
        //线路流信息回调
        VoiceSdkHelper.setLineStreamListener(liveService) { lineStreams: List<LineStreamInfo>? ->
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(tag, "onLineStreamInfoUpdate: $lineStreams, cdnStatus:${streamHolder.cdnStatus}")
            }
            YYTaskExecutor.removeTask(timeoutTask)
            // A non-empty update (all lines offered now) replaces the cached lines and the CDN streams;
            // an empty or null one ends the CDN stream once, since the CDN_END check stops repeated
            // end notices.
            if (!lineStreams.isNullOrEmpty()) {
                synchronized(lock) {
                    lineInfoList.clear()
                    lineInfoList.addAll(lineStreams)
                    updateCdnStreams(lineStreams)
                }
            } else if (streamHolder.cdnStatus != CdnStatus.CDN_END) {
                streamHolder.cdnStatus = CdnStatus.CDN_END
                // The cached lines and every CDN stream are dropped before the end notice, so
                // listeners see a holder with no CDN streams.
                lineInfoList.clear()
                streamHolder.streams.removeAll { it is CdnStreamInfo }
                notifyStreamEnd(StreamType.STREAM_TYPE_CDN_AV)
            }
        }
        // Unlike the other registrations, this one passes the caller's info through to the
        // broadcast registration.
        VoiceSdkHelper.registerBroadcast(liveService, cid, info, broadcastListener)
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(tag, "registerBroadcastByStreamRoomId false")
        }
    }

    /**
     * Each line is a CDN stream of its first join uid at its definition; held streams whose line is
     * gone leave, lines not yet held arrive as new streams, and the CDN counts as live again.
     */
    private fun updateCdnStreams(lines: List<LineStreamInfo>) {
        // Example: a line with joinUids [42, 7] and definition "hd" becomes a CDN stream with uid
        // "42" and code rate "hd". A line with no join uids uses uid "0".
        val now = lines.map {
            CdnStreamInfo(StreamType.STREAM_TYPE_CDN_AV, it.joinUids.firstOrNull()?.toString() ?: "0", it, it.streamDefinition)
        }
        // A CDN stream is identified only by its (uid, codeRate) pair. A line that changed but
        // keeps the same pair leaves the already held entry in place.
        val gone = streamHolder.streams.filter { h -> h is CdnStreamInfo && now.none { it.uid == h.uid && it.codeRate == h.codeRate } }
        // The leave notice is sent only when something was actually removed.
        if (streamHolder.streams.removeAll(gone)) notifyInfoRemoved(gone, StreamType.STREAM_TYPE_CDN_AV)
        // This is computed after the removal, against the streams that remain.
        val added = now.filter { n -> streamHolder.streams.none { it is CdnStreamInfo && it.uid == n.uid && it.codeRate == n.codeRate } }
        // When nothing new arrived, cdnStatus is left as it was.
        if (added.isEmpty()) return
        streamHolder.cdnStatus = CdnStatus.CDN_CHECKING
        streamHolder.streams.addAll(added)
        notifyInfoAdded(added, StreamType.STREAM_TYPE_CDN_AV)
    }

    override fun getStreamHolder(): StreamHolder {
        return streamHolder
    }

    override fun setWatchLiveCallback(callback: Any) {
        super.setWatchLiveCallback(callback)
        // Uses the uid of the first thunder video stream in the holder as the thunder video uid.
        if (streamHolder.hasVideoStream()) {
            audioStreamControl()?.setThunderVideoUid(getStreamHolder().streams.firstOrNull { it is ThunderVideoStreamInfo }?.uid ?: "", false)
        }
        // A cached uid that is null, zero or negative is ignored. A positive one adds a thunder
        // video stream only when the holder has none for that uid.
        val thunderCacheVideoUid = audioStreamControl()?.getThunderCacheVideoUid()
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(tag, "get thunder cache video uid:$thunderCacheVideoUid")
        }
        if (thunderCacheVideoUid != null && thunderCacheVideoUid > 0L) {
            synchronized(lock) {
                val existing = streamHolder.streams.firstOrNull {
                    thunderCacheVideoUid.toString() == it.uid && it is ThunderVideoStreamInfo
                        && it.type == StreamType.STREAM_TYPE_THUNDER_VIDEO
                }
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(tag, "setWatchLiveCallback will add ${existing == null}")
                }
                if (existing == null) {
                    val streamInfo = ThunderVideoStreamInfo(StreamType.STREAM_TYPE_THUNDER_VIDEO, thunderCacheVideoUid.toString())
                    streamHolder.streams.add(streamInfo)
                    val addList = ArrayList<StreamInfo>()
                    addList.add(streamInfo)
                    notifyInfoAdded(addList, StreamType.STREAM_TYPE_THUNDER_VIDEO)
                }
            }
        }
    }

    /**
     * CopyOnWriteArrayList lets listeners be added or removed while a notify loop iterates. A
     * listener added twice is notified twice.
     */
    override fun addStreamListener(listener: IStreamStatusListener) {
        streamListeners.add(listener)
    }

    fun removeStreamListener(listener: IStreamStatusListener) {
        streamListeners.remove(listener)
    }

    /**
     * Undoes the listener registrations made in listenLineInfo. The stream holder and the
     * listening flag are left as they are.
     */
    override fun onDestroy() {
        super.onDestroy()
        streamListeners.clear()
        YYTaskExecutor.removeTask(timeoutTask)
        VoiceSdkHelper.unregisterThunderListener(liveService, thunderListener)
        VoiceSdkHelper.unregisterBroadcast(liveService, cid, null)
    }

    override fun onJoinSuccess() {
        super.onJoinSuccess()
    }

    fun stopPreloadVideo() {
        VoiceSdkHelper.stopPreload(liveService)
    }

    /**
     * Turning video mode off does nothing. After a CDN end, the status goes back to checking and
     * the cached lines are cleared before the broadcast is registered again with null info.
     */
    override fun bizChangeToVideoMode(videoMode: Boolean) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(tag, "bizChangeToVideoMode ${streamHolder.cdnStatus}, videoMode:$videoMode")
        }
        if (!videoMode) {
            return
        }
        if (streamHolder.cdnStatus == CdnStatus.CDN_END) {
            streamHolder.cdnStatus = CdnStatus.CDN_CHECKING
            lineInfoList.clear()
        }
        VoiceSdkHelper.registerBroadcast(liveService, cid, null, broadcastListener)
    }
}
