/*
 * Watches one remote video stream through the live service and relays that service's play, stop
 * and size events to the status listener. startWatchLive stores uid, channel and service,
 * registers the thunder listener and starts the remote watch. stopWatchLive undoes both steps and
 * reports a stop. release stops a watch that is still running, drops both callbacks and, if any
 * watch was ever started, reports whether video played. The subscribe flag is read by both the
 * watch call and the stop call, so set it before startWatchLive and leave it unchanged until the
 * watch stops.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.view.View
import com.yy.appbase.callback.ICommonCallback
import com.yy.base.logger.MLog
import com.yy.hiyo.voice.base.bean.LocalVideoStatus
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.yyvoicemanager.StatReporter
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener

class BroadcastLiveWatcher(statusListener: AudioStreamControl?) : LiveWatcher {

    /**
     * Readable from outside but set only here; release sets it to null, and after that the thunder
     * events are logged but no longer forwarded.
     */
    var statusListener: AudioStreamControl? = statusListener
        private set

    private var liveEventListener: LiveEventListener? = null
    private var channel: String? = null
    /**
     * Set by the first startWatchLive and never cleared, so release reports a result for every
     * watcher that ever started watching.
     */
    private var isWatching = false
    /**
     * Set by the first remote play event and never reset; release reports "0" when it is true and
     * "1" when it is false.
     */
    private var videoPlayed = false
    private var liveService: ILiveService? = null

    override fun changeToVideo() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "changeToVideo")
        }
        // The listener is notified before re-registering; registration uses whatever service
        // startWatchLive or listenLineInfo stored last, and that service may still be null.
        liveEventListener?.onChangeToVideo()
        VoiceSdkHelper.registerThunderListener(liveService, thunderListener)
    }

    override fun setLiveEventListener(listener: LiveEventListener?) {
        liveEventListener = listener
    }

    /**
     * Only logs cid; only the service is kept, so changeToVideo can register on it before any
     * watch starts.
     */
    fun listenLineInfo(cid: String?, liveService: ILiveService?) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "listenerLineInfo cid:" + cid)
        }
        this.liveService = liveService
    }

    override fun startWatchLive(
        liveService: ILiveService?,
        view: View,
        uid: Long, channel: String, codeRate: String, callback: OnNoMatchCodeRateCallback?
    ) {
        // State is stored before watching so stopWatchLive and release can stop the same watch
        // later.
        this.uid = uid
        this.channel = channel
        this.liveService = liveService
        isWatching = true
        VoiceSdkHelper.registerThunderListener(this.liveService, thunderListener)
        // Watch success needs no action; video events arrive through thunderListener, and only
        // failure raises error -3.
        VoiceSdkHelper.watchRemoteVideo(this.liveService, view, uid, channel, subscribe, object : ICommonCallback<Boolean> {
            override fun onSuccess(data: Boolean?, vararg ext: Any?) {
            }

            override fun onFail(errCode: Int, msg: String?, vararg ext: Any?) {
                // Any failure reported by the service becomes error -3, whatever its own errCode
                // and message are.
                errorCallback?.onWatchLiveFailed(-3, "startWatchLive fail!!!")
            }
        })
    }

    /**
     * 0 means no active watch; startWatchLive sets it and stopWatchLive clears it.
     */
    private var uid = 0L

    override fun stopWatchLive(uid: Long, stop: Boolean) {
        // Stopping keeps the channel and unsubscribes by the current subscribe flag; an unset
        // channel is passed as an empty string.
        VoiceSdkHelper.stopSourceWatchLive(liveService, uid, channel ?: "", subscribe)
        VoiceSdkHelper.unregisterThunderListener(liveService, thunderListener)
        // The stop is reported with the stopped uid and stop = true, whether or not the service
        // ever played video.
        statusListener?.onRemoteVideoStopped(uid.toString(), true)
        // Resets uid to 0, so release runs stopWatchLive only while a watch is started.
        this.uid = 0L
    }

    override fun setWatchCallback(callback: BaseLiveWatcher.Callback?) {
        super.setWatchCallback(callback)
    }

    /**
     * A single instance per watcher, so each unregister call removes the same object that was
     * registered.
     */
    private val thunderListener = object : AbscThunderEventListener() {

        private val localVideoStatus = LocalVideoStatus()

        override fun onRemoteVideoPlay(uid: String?, width: Int, height: Int, elapsed: Int) {
            super.onRemoteVideoPlay(uid, width, height, elapsed)
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(
                    TAG,
                    "onRemoteVideoPlay uid:" + uid + ", w:" + width + ", h:" + height + ", e:" + elapsed
                )
            }
            // A null uid is forwarded as an empty string, and the last flag is false for this
            // broadcast path.
            statusListener?.onRemoteVideoPlay(uid ?: "", width, height, elapsed, false)
            videoPlayed = true
        }

        override fun onRemoteVideoStopped(uid: String?, stop: Boolean) {
            super.onRemoteVideoStopped(uid, stop)
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "onRemoteVideoStopped uid:" + uid + ", stop:" + stop)
            }
            // A null uid is forwarded as an empty string, like the play event above.
            statusListener?.onRemoteVideoStopped(uid ?: "", stop)
        }

        override fun onVideoSizeChanged(uid: String?, width: Int, height: Int, rotation: Int) {
            super.onVideoSizeChanged(uid, width, height, rotation)
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(
                    TAG,
                    "onVideoSizeChanged uid:" + uid + ", w:" + width + ", h:" + height + ", r:" + rotation
                )
            }
            statusListener?.onVideoSizeChanged(uid ?: "", width, height, rotation)
        }
    }

    /**
     * Receives only the -3 watch failure; release sets it to null.
     */
    private var errorCallback: WatchErrorCallback? = null

    override fun setErrorCallback(callback: WatchErrorCallback?) {
        errorCallback = callback
    }

    //选择是否订阅视频
    private var subscribe = false

    fun setSubscribe(subscribe: Boolean) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "set subscribe: " + subscribe)
        }
        this.subscribe = subscribe
    }

    override fun release() {
        super.release()
        // Only a watch that was started and not yet stopped is stopped here; for example, after
        // startWatchLive(42, ...) release calls stopWatchLive(42, true).
        if (uid > 0) {
            this.stopWatchLive(uid, true)
        }
        // Runs even when stopWatchLive already unregistered the listener, so a listener registered
        // only through changeToVideo is also removed.
        VoiceSdkHelper.unregisterThunderListener(liveService, thunderListener)
        statusListener = null
        errorCallback = null
        if (isWatching) {
            StatReporter.reportBroadcastWatchResult(if (videoPlayed) "0" else "1")
        }
    }

    companion object {
        private const val TAG = "BroadcastLiveWatcher"
    }
}
