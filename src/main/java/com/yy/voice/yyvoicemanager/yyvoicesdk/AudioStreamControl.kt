/*
 * Every query here returns a neutral value, and every event does nothing. The enabled flag lives
 * outside the instance in one shared weak set. BaseLiveManager.audioStreamControl reads that flag
 * before it hands the control out.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import java.nio.ByteBuffer
import java.util.Collections
import java.util.WeakHashMap
import tv.athena.live.player.IAthLiveMediaPlayer
import tv.athena.live.player.bean.ProxyAudioVolumeInfo

/**
 * The caller-side sink of one watch: stream, player and audio events flow into it. Every member has
 * a default body, so an implementer overrides only the events it handles.
 */
interface AudioStreamControl {
    /** False after the owner turned this sink off; kept per instance. */
    var enabled: Boolean
        get() = !disabled.contains(this)
        set(value) {
            // True removes the control from the set and false adds it; repeating the same value
            // changes nothing, because a set holds each control once.
            if (value) disabled.remove(this) else disabled.add(this)
        }

    fun getWatchKey(): String = ""
    fun getWatchTag(): String = ""
    fun getMiddleWareInfo(): String? = null
    fun getStreamId(): String? = null
    fun getThunderCacheVideoUid(): Long? = null
    fun setThunderVideoUid(uid: String, watching: Boolean) {}
    fun isAwaitingFlv(): Boolean = false
    fun setViewReady(ready: Boolean) {}
    fun setVideoPlaying(playing: Boolean) {}
    fun onWatcherChanged(cdn: Boolean) {}
    fun onStreamOpen(uid: String, open: Boolean) {}
    fun onStreamStateChanged(uid: String, stopped: Boolean) {}
    fun continuousStopTransfer(uid: String?, abort: Boolean) {}
    fun onVideoPlay(uid: String, width: Int, height: Int, elapsed: Int, isCdn: Boolean) {}
    fun onRemoteVideoPlay(uid: String, width: Int, height: Int, elapsed: Int, isCdn: Boolean) {}
    fun onRemoteVideoStopped(uid: String?, mute: Boolean) {}
    fun onVideoSizeChanged(uid: String, width: Int, height: Int, rotation: Int) {}
    fun onVideoResume(uid: String, resume: Boolean) {}
    fun onFirstAudioData(value: Int) {}
    /**
     * The default drops the audio, so played data is lost unless an implementer overrides this.
     */
    fun onAudioPlayData(data: ByteArray?, cpt: Long, pts: Long, uid: Long, duration: Long) {}
    fun onPlayerVolumeInfo(player: IAthLiveMediaPlayer?, speakers: ArrayList<out ProxyAudioVolumeInfo>?, totalVolume: Int) {}
    fun onAudioPlaySpectrumData(data: ByteArray?) {}
    fun onAudioRenderPcmData(data: ByteArray?, dataSize: Int, duration: Long, sampleRate: Int, channel: Int) {}
    fun onRecvMediaExtraInfo(uid: String?, data: ByteBuffer?, dataLen: Int) {}
    /**
     * The default ignores listeners, so adding one to a control that does not override this has no
     * effect.
     */
    fun addStreamListener(listener: StreamListener, enable: Boolean) {}
    fun removeStreamListener(listener: StreamListener) {}

    companion object {
        /**
         * Interfaces cannot hold fields, so the flag lives here. Weak keys let a disabled control
         * be collected once nothing else refers to it, and the synchronized wrapper lets enabled
         * be read and set from different threads. Membership uses the implementer's equals and
         * hashCode, so two equal controls share one flag.
         */
        private val disabled: MutableSet<AudioStreamControl> =
            Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))
    }
}
