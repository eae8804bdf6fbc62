/*
 * Plays another anchor's video inside a given container by driving a BroadcastLiveWatcher, and
 * passes its video events and failures on to an OnWatchStateListener. watchOtherAnchorVideo checks
 * its input, records the anchor and listener, builds the watcher around an inline
 * AudioStreamControl and starts it. unWatchOtherAnchorVideo unsubscribes the stream and drops the
 * listener. onDestroy unwatches when an anchor was recorded, releases the watcher and resets every
 * field. The state field gates entry, and only onDestroy returns it to 0, so a second watch call
 * is ignored until then.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.view.ViewGroup
import com.yy.base.logger.MLog
import com.yy.base.utils.StringUtils
import com.yy.hiyo.voice.base.channelvoice.OnWatchStateListener
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import java.util.ArrayList
import tv.athena.live.player.IAthLiveMediaPlayer
import tv.athena.live.player.bean.ProxyAudioVolumeInfo

class LinkedAnchorWatcher {

    companion object {
        private const val TAG = "LinkedAnchorWatcher"
    }

    /**
     * 0 means idle, 1 is set when a watch is accepted and 2 when the watcher reports an unmuted
     * stop; both 1 and 2 make watchOtherAnchorVideo return early.
     */
    private var state = 0
    private var container: ViewGroup? = null
    private var listener: OnWatchStateListener? = null
    private var anchorSid = ""
    private var anchorUid = 0L
    private var watcher: BroadcastLiveWatcher? = null
    private var liveService: ILiveService? = null

    /**
     * 观看其他主播视频
     */
    fun watchOtherAnchorVideo(
        service: ILiveService?,
        anchorSid: String?,
        anchorUid: Long?,
        container: ViewGroup?,
        isSelfRoomOwner: Boolean,
        subscribe: Boolean,
        pluginListener: OnWatchStateListener?
    ) {
        if (MLog.isLogLevelBlowInfo()) MLog.info(
            TAG,
            "watchOtherAnchorVideo sid:" + anchorSid + ", uid:" + anchorUid
                    + ", container:" + container + ", " + "lister:" + pluginListener + ", "
                    + "state:" + state + ", isOwner:" + isSelfRoomOwner
        )
        // A blank sid, a null or non-positive uid, or a null container is rejected with code -1
        // before any field changes; for example uid 0 fails here.
        if (StringUtils.isEmpty(anchorSid) || (anchorUid == null) || (anchorUid <= 0) || (container == null)) {
            pluginListener?.onError(-1, "input param has some error")
            return
        }
        if ((state == 1) || (state == 2)) {
            //重入就不处理了
            return
        }
        this.liveService = service
        this.anchorSid = anchorSid!!
        this.anchorUid = anchorUid
        this.container = container
        this.listener = pluginListener
        state = 1
        watcher?.release()
        // The inline control reads the listener field, so once unWatchOtherAnchorVideo or
        // onDestroy clears it, later watcher events reach no one; the sid and uid it reports are
        // the values passed to this call.
        watcher = BroadcastLiveWatcher(object : AudioStreamControl {
            override fun getWatchKey(): String {
                return ""
            }

            override fun onVideoSizeChanged(
                uid: String,
                width: Int,
                height: Int,
                rotation: Int
            ) {
                if (MLog.isLogLevelBlowInfo()) MLog.info(
                    TAG, "onVideoSizeChanged uid:" + uid + ", w:" + width + ", h:" + height + ", r:" + rotation + ", state:" + state
                )
                listener?.onVideoSizeChanged(uid, width, height, rotation)
            }

            override fun onRemoteVideoPlay(
                uid: String,
                width: Int,
                height: Int,
                elapsed: Int,
                isCdn: Boolean
            ) {
                if (MLog.isLogLevelBlowInfo()) MLog.info(
                    TAG,
                    "onRemoteVideoPlay sid:" + anchorSid + ", wu:" + anchorUid + ", uid:" + uid + ", w:" + width + ", h:" + height + ", el:" + elapsed + ", isCdn:" + isCdn
                )
                // Each play event reports the start for the watched anchor first, then the playing
                // uid and its size.
                listener?.onVideoStart(anchorSid, anchorUid)
                listener?.onVideoPlay(uid, width, height)
            }

            override fun onRemoteVideoStopped(uid: String?, mute: Boolean) {
                if (MLog.isLogLevelBlowInfo()) MLog.info(
                    TAG,
                    "onRemoteVideoStopped sid:" + anchorSid + ", wu:" + anchorUid + ", uid:" + uid + ", mute:" + mute
                )
                // A muted stop ends the video for the listener, with a null uid sent as an empty
                // string; an unmuted stop only moves state to 2.
                if (mute) {
                    listener?.onVideoEnd(if (uid == null) "" else uid, anchorUid)
                } else {
                    state = 2
                }
            }

            override fun onPlayerVolumeInfo(player: IAthLiveMediaPlayer?, speakers: ArrayList<out ProxyAudioVolumeInfo>?, totalVolume: Int) {}
            override fun onFirstAudioData(value: Int) {}
            override fun getWatchTag(): String {
                return ""
            }

            override fun addStreamListener(listener: StreamListener, enable: Boolean) {}
            override fun removeStreamListener(listener: StreamListener) {}
        })
        watcher?.setErrorCallback(object : WatchErrorCallback {
            override fun onWatchLiveFailed(code: Int, reason: String) {
                MLog.error(TAG, "onWatchLiveFailed code:" + code + ", reason:" + reason)
                // Inner failures reach the listener under code -2, with the watcher's own code
                // kept in the message, which keeps them apart from the -1 used for bad input.
                listener?.onError(-2, "inner code:" + code + ", reason:" + reason)
            }
        })

        // Subscription is enabled before line info is requested and the switch to video, and is
        // then set to subscribe just before the watch starts.
        watcher?.setSubscribe(true)
        watcher?.listenLineInfo(anchorSid, liveService)
        watcher?.changeToVideo()
        watcher?.setSubscribe(subscribe)
        watcher?.startWatchLive(liveService, container, anchorUid, anchorSid, "")
    }

    /**
     * 隐藏其他主播视频
     */
    fun unWatchOtherAnchorVideo(sid: String?, uid: Long?, isSelfRoomOwner: Boolean) {
        if (MLog.isLogLevelBlowInfo()) MLog.info(
            TAG,
            "unWatchOtherAnchorVideo anchorSid:" + sid + ", anchorUid:" + uid + ", staate:" + state
        )
        // The stream is always unsubscribed by the given uid, or by 0 when it is null, whatever
        // the owner flag says.
        watcher?.stopWatchLive(
            (uid ?: 0L),
            true
        ) //不管定义是不是一致，都取消订阅
        // Only the listener is dropped here; state and watcher stay as they are, so watching again
        // still needs onDestroy first.
        listener = null
    }

    /**
     * 清除状态
     */
    fun onDestroy() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(
                TAG,
                "onDestroy state:" + state + ", mAnchorSid:" + anchorSid + ", " + "mAnchorUid:" + anchorUid
            )
        }
        // An anchor is recorded only by an accepted watch call, so this unwatches just when such a
        // call happened.
        if (StringUtils.isNotEmpty(anchorSid) && anchorUid > 0) {
            unWatchOtherAnchorVideo(anchorSid, anchorUid, false) //清除状态
        }
        // Releasing and nulling the watcher, together with resetting state to 0, lets the next
        // watchOtherAnchorVideo call start from scratch.
        watcher?.release()
        watcher = null
        container = null
        state = 0
        anchorSid = ""
        anchorUid = 0L
        listener = null
    }
}
