/*
 * Handles a failed video watch for one VoiceRoomImpl. In order, it disables the room's watch-live
 * callback and passes the failure to the room's watch strategy with a WatchStreamCallback that
 * receives a later success. It then pauses all pending watches and runs the pending runnable once
 * before clearing it.
 */
package com.yy.voice.mediav1impl.room

import com.yy.hiyo.voice.base.mediav1.bean.StateContainer
import com.yy.hiyo.voice.base.mediav1.protocal.OnWatchVideoFailCallback
import com.yy.hiyo.voice.base.mediav1.protocal.WatchFail

class WatchFailCallback(val room: VoiceRoomImpl) : OnWatchVideoFailCallback {
    override fun onWatchFailCallback(state: StateContainer, reason: WatchFail, msg: String?) {
        VoiceRoomImpl.getWatchLiveCallbackOf(room)?.enabled = false
        VoiceRoomImpl.obtainWatchLiveStrategyOf(room).onWatchFail(state, reason, msg, WatchStreamCallback(this))
        VoiceRoomImpl.setPauseAllPendingWatch(room, true)
        VoiceRoomImpl.getPendingRunnable(room)?.run()
        // The runnable is cleared after it runs so that a later failure cannot run it a second
        // time.
        VoiceRoomImpl.setPendingRunnable(room, null)
    }
}
