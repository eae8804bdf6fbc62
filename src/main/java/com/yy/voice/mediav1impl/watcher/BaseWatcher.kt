/*
 * Keeps the state and listeners shared by stream watchers: the channel id, the live service, the
 * StateContainer shared with the caller, the room contact, and the callbacks and rate info handed
 * in through the setters. A subclass's startWatch calls this startWatch first, which flags the
 * watch as running and stamps its start time. The subclass then calls markLoaded when the first
 * frame shows, so startTime and firstFrameTime together give the time to first frame. onDestroy
 * logs and then hands over to the subclass's stop().
 */
package com.yy.voice.mediav1impl.watcher

import android.content.Context
import android.os.SystemClock
import android.view.ViewGroup
import com.yy.appbase.extensions.TAG
import com.yy.base.logger.MLog
import com.yy.hiyo.voice.base.mediav1.bean.StateContainer
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.protocal.OnVideoPlayListener
import com.yy.hiyo.voice.base.mediav1.protocal.OnVideoSizeChangeListener
import com.yy.hiyo.voice.base.mediav1.protocal.OnWatchVideoFailCallback
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.mediav1impl.room.RoomContact
import com.yy.voice.yyvoicemanager.yyvoicesdk.AudioStreamControl

abstract class BaseWatcher(
    cid: String,
    val liveService: ILiveService,
    val watcherState: StateContainer,
    val roomContact: RoomContact
) : Watcher {
    private var mContext: Context? = null
    val channelId = cid
    protected var streamControl: AudioStreamControl? = null
        /**
         * Reads give null while the control is disabled, so every streamControl?.… call is skipped
         * until the control is enabled again; the stored object itself is kept.
         */
        private set
        get() = field?.takeIf { it.enabled }
    protected var playListener: OnVideoPlayListener? = null
        private set
    protected var failCallback: OnWatchVideoFailCallback? = null
        private set
    protected var sizeChangeListener: OnVideoSizeChangeListener? = null
        private set
    protected var rateInfo: CodeRateInfo? = null
        private set
    var isPreLoad: Boolean = false
        protected set

    private var mPendingTag: String = ""
    protected var streamInfo: StreamInfo? = null
    protected var config: WatchConfig? = null
    protected var isLoaded = false
        private set
    protected var isWatching = false
    protected var startTime = 0L
    protected var firstFrameTime = 0L

    fun setContext(context: Context) {
        mContext = context
    }

    open fun setAudioStreamControl(control: AudioStreamControl?) {
        streamControl = control
    }

    fun setOnVideoPlayListener(listener: OnVideoPlayListener?) {
        playListener = listener
    }

    fun setOnVideoSizeChangeListener(listener: OnVideoSizeChangeListener) {
        sizeChangeListener = listener
    }

    open fun setOnWatchVideoFailCallback(callback: OnWatchVideoFailCallback?) {
        failCallback = callback
    }

    open fun setCodeRateInfo(info: CodeRateInfo?) {
        rateInfo = info
    }

    open fun onDestroy() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "onDestroy")
        }
        stop()
    }

    open fun startWatch(vg: ViewGroup, stream: StreamInfo, watchConfig: WatchConfig?) {
        isWatching = true
        isLoaded = false
        // Only the first start of a session is stamped. A restart keeps the earlier time until a
        // subclass resets startTime to 0, so the measured wait includes every restart before the
        // first frame.
        if (startTime == 0L) {
            startTime = SystemClock.elapsedRealtime()
        }
    }

    protected fun markLoaded(watchState: StateContainer) {
        isLoaded = true
        firstFrameTime = SystemClock.elapsedRealtime()
    }
}
