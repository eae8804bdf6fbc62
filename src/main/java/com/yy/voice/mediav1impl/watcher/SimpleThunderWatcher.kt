/*
 * Shows one remote video stream through the Thunder SDK inside a ViewGroup and tracks its progress
 * in the watch state. startWatch registers thunderListener, records the stream and view, sets
 * LOADING and asks VoiceSdkHelper to watch the stream's uid. The listener then sets PLAYING on the
 * first frame, stores size changes and passes both events to streamControl and the play and size
 * listeners. stop unregisters the listener and ends the watch. onDestroy reports one watch result
 * per watch.
 */
package com.yy.voice.mediav1impl.watcher

import android.view.ViewGroup
import com.yy.appbase.callback.ICommonCallback
import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.utils.StringUtils
import com.yy.hiyo.voice.base.mediav1.bean.State
import com.yy.hiyo.voice.base.mediav1.bean.StateContainer
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.mediav1impl.room.RoomContact
import com.yy.voice.yyvoicemanager.StatReporter
import com.yy.voice.yyvoicemanager.yyvoicesdk.VoiceSdkHelper
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener

/**
 * Description: 语音房simpleThunderWatcher
 */
class SimpleThunderWatcher(
    cid: String,
    liveService: ILiveService,
    watchState: StateContainer,
    contact: RoomContact
) : BaseWatcher(cid, liveService, watchState, contact) {

    /**
     * Events are handled only for the uid of the stream being watched. After stop clears the
     * stream, every event returns early.
     */
    private val thunderListener = object : AbscThunderEventListener() {
        override fun onRemoteVideoPlay(uid: String?, width: Int, height: Int, elapsed: Int) {
            super.onRemoteVideoPlay(uid, width, height, elapsed)
            if (MLog.isLogLevelBlowInfo())
                MLog.info(
                    logTag,
                    "onRemoteVideoPlay cur:${watchState.watchingStream}, uid:$uid, w:$width, h:$height, el:$elapsed"
                )
            // The emptiness check covers the case where no stream is watched and uid is null,
            // since null == null passes the first test. It also lets the uid!! calls below go
            // through.
            if (watchState.watchingStream?.uid != uid || !StringUtils.isNotEmpty(uid))
                return
            // The state becomes PLAYING before streamControl and playListener are told, so they
            // already see it when they are called.
            watchState.state = State.PLAYING
            markLoaded(watchState)
            streamControl?.onRemoteVideoPlay(uid!!, width, height, elapsed, false)
            watchState.watchingStream?.let { playListener?.onVideoPlay(it) }
        }

        override fun onVideoSizeChanged(uid: String?, width: Int, height: Int, rotation: Int) {
            super.onVideoSizeChanged(uid, width, height, rotation)
            if (MLog.isLogLevelBlowInfo())
                MLog.info(
                    logTag,
                    "onVideoSizeChanged cur:${watchState.watchingStream}, uid:$uid, w:$width, h:$height, r:$rotation"
                )
            if (watchState.watchingStream?.uid != uid || !StringUtils.isNotEmpty(uid))
                return
            streamControl?.onVideoSizeChanged(uid!!, width, height, rotation)
            // The reported size is kept in the watch state after streamControl has been notified.
            watchState.width = width
            watchState.height = height
            sizeChangeListener?.onVideoSizeChangeListener(uid, width, height, rotation)
        }
    }

    override fun startWatch(vg: ViewGroup, stream: StreamInfo, config: WatchConfig?) {
        super.startWatch(vg, stream, config)
        if (MLog.isLogLevelBlowInfo())
            MLog.info(logTag, "startWatchLive vg:$vg, stream:$stream, config:$config")

        // The listener is registered before watching, so a frame arriving during the watch start is
        // not missed.
        VoiceSdkHelper.registerThunderListener(this.liveService, thunderListener)
        this.config = config
        this.watcherState.watchingStream = stream
        this.watcherState.watchingView = vg
        this.watcherState.state = State.LOADING
        // The result comes back only through this callback. Success just logs, while failure sets
        // FAIL. Until then the state stays LOADING, until a frame event or a failure arrives.
        VoiceSdkHelper.watchRemoteVideo(
            liveService,
            vg,
            stream.uid.toLong(),
            channelId,
            false,
            object : ICommonCallback<Boolean?> {
                override fun onSuccess(success: Boolean?, vararg ext: Any?) {
                    if (MLog.isLogLevelBlowInfo())
                        MLog.info(logTag, "startSourceWatchLive success:$success, ext:$ext")
                }

                override fun onFail(errCode: Int, msg: String?, vararg ext: Any?) {
                    MLog.error(logTag, "startSourceWatchLive onFail code:$errCode, msg:$msg, ext:$ext")
                    // The qualified this reaches the watcher from inside the anonymous callback
                    // object.
                    this@SimpleThunderWatcher.watcherState.state = State.FAIL
                }
            })
    }

    override fun stop() {
        val curStream = watcherState.watchingStream
        if (MLog.isLogLevelBlowInfo())
            MLog.info(logTag, "stopWatchLive stream:$curStream")
        // Without a current stream, stop does nothing, so calling it twice unregisters and stops
        // the watch only once.
        if (curStream != null) {
            VoiceSdkHelper.unregisterThunderListener(liveService, thunderListener)
            // END is set before the SDK stop call. The stop flag comes from the config given to
            // startWatch and falls back to false when there was none.
            watcherState.state = State.END
            watcherState.watchingStream = null
            // The stream is cleared before the watch stops, so late callbacks for the old uid fail
            // the uid check and are ignored.
            VoiceSdkHelper.stopSourceWatchLive(liveService, curStream.uid.toLong(), channelId, config?.stopFlag ?: false)
        }
    }

    /**
     * Only logs in release builds. Debuggable builds throw, so a preload call on this watcher
     * fails during development.
     */
    override fun preLoad(stream: StreamInfo, group: ViewGroup?) {
        val info = "thunder not support preload!!! info:$stream"
        MLog.error(logTag, info)
        if (RuntimeContext.sIsDebuggable) {
            throw RuntimeException(info)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // isWatching is cleared before reporting, so a second onDestroy does not report again.
        if (isWatching) {
            isWatching = false
            // Mark "0" means a first frame was loaded, "1" means none was; type becomes "/1" only
            // when the rateInfo entry is 24.
            val mark = if (isLoaded) "0" else "1"
            var type = "/0"
            rateInfo?.also {
                if (it.enterEntry == 24) {
                    type = "/1"
                }
            }

            // For example, start 1000 and first frame 1800 give 800. If either time is missing (<=
            // 0), or the first frame is not after the start, the duration is 0.
            val duration =
                if (startTime <= 0 || firstFrameTime <= 0 || firstFrameTime <= startTime) 0L else firstFrameTime - startTime
            StatReporter.reportWatchResult(mark, type, duration)
            firstFrameTime = 0
            startTime = 0
        }

    }

    /**
     * logTag is read only inside methods, which run after construction, so declaring it below the
     * listener causes no problem.
     */
    private val logTag = "SimpleThunderWatcher_$cid"


}
