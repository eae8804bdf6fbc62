/*
 * Receives the stream result of the watch strategy after a watch failure. On success it reports a
 * code-rate change to the room's no-match callback, passing a fixed label. It then posts to the
 * main thread so the room's watch-state listener gets onAudienceWatch with false and -3.
 */
package com.yy.voice.mediav1impl.room

import com.yy.appbase.callback.ICommonCallback
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo

class WatchStreamCallback(private val owner: WatchFailCallback) : ICommonCallback<StreamInfo> {
    override fun onSuccess(data: StreamInfo?, vararg params: Any?) {
        handleWatchSuccess(data, *params)
    }

    override fun onFail(errorCode: Int, msg: String?, vararg params: Any?) {
    }

    fun handleWatchSuccess(data: StreamInfo?, vararg params: Any?) {
        VoiceRoomImpl.getNoMatchCallback(owner.room)?.codeRadeChangeInfo("thunder观看")
        YYTaskExecutor.postToMainThread(Runnable { VoiceRoomImpl.getWatchStateListener(owner.room)?.onAudienceWatch(false, -3) })
    }
}
