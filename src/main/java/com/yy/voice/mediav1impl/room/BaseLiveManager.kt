package com.yy.voice.mediav1impl.room

import android.content.Context
import com.yy.hiyo.voice.base.mediav1.protocal.IBaseMediaService
import com.yy.voice.mediav1impl.watcher.CodeRateInfo
import com.yy.voice.yyvoicemanager.yyvoicesdk.AudioStreamControl

/**
 * Shared base of a room's managers: the room contact, the caller's AudioStreamControl, the
 * code-rate info given to watchers, and whether the room has been torn down.
 */
abstract class BaseLiveManager(context: Context, protected val contact: RoomContact) : IBaseMediaService {
    private var streamControl: AudioStreamControl? = null
    private var codeRateInfo: CodeRateInfo? = null
    /**
     * Set by onDestroy and read through isDestroy, possibly on another thread.
     */
    @Volatile
    private var destroyed = false

    override fun setWatchLiveCallback(callback: Any) {
        // Callbacks of other types are ignored and the last control is kept.
        if (callback is AudioStreamControl) streamControl = callback
    }

    /** The caller's control while it is enabled; a disabled one gets nothing. */
    fun audioStreamControl(): AudioStreamControl? = streamControl?.takeIf { it.enabled }

    fun setCodeRateInfo(info: CodeRateInfo?) {
        codeRateInfo = info
    }

    fun rateInfo(): CodeRateInfo? = codeRateInfo

    fun isDestroy(): Boolean = destroyed

    /**
     * Join events do nothing here; subclasses override the ones they need.
     */
    override fun onJoining() {}

    override fun onJoinSuccess() {}

    override fun onJoinFail(code: Int, msg: String) {}

    /**
     * Only marks the room as torn down; the control and rate info stay set.
     */
    override fun onDestroy() {
        destroyed = true
    }
}
