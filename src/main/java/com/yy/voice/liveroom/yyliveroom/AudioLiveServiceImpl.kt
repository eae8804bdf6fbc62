/*
 * Adapts the voice-room audio service interface onto live-room components that are looked up from
 * a component manager on every call. Each method fetches either the broadcast component API or the
 * watch component API through getOtherComponentApi, forwards its arguments unchanged, and returns
 * that component's result. Nothing is cached between calls, so a component that becomes available
 * later is used on the next call. When the manager or the requested component is null, the call
 * does nothing, and expression-bodied methods yield null.
 */
package com.yy.voice.liveroom.yyliveroom

import android.view.ViewGroup
import com.thunder.livesdk.ThunderAudioFilePlayer
import com.thunder.livesdk.ThunderRtcConstant.CompressorParam
import com.thunder.livesdk.ThunderRtcConstant.LimterParam
import com.thunder.livesdk.ThunderRtcConstant.ReverbExParameter
import com.yy.hiyo.voice.base.mediav1.service.IAudioLiveService
import com.yy.liveplatform.proto.nano.LpfLiveroomtemplateV2
import tv.athena.live.api.broadcast.IBroadcastComponentApi
import tv.athena.live.api.wath.WatchComponentApi
import tv.athena.live.base.manager.LiveRoomComponentManager
import java.util.HashMap

/**
 * The manager may be null, and then every method here is a no-op, so callers get no error when the
 * room components are absent.
 */
class AudioLiveServiceImpl(private val componentManager: LiveRoomComponentManager?) : IAudioLiveService {
    /**
     * Returns null instead of a status code when the manager or broadcast component is missing, so
     * callers must treat null separately from any code the component returns.
     */
    override fun removeSubscribe(roomId: String, uid: String): Int? = componentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.removeSubscribe(roomId, uid)

    override fun addSubscribe(roomId: String, uid: String): Int?  = componentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.addSubscribe(roomId, uid)

    /**
     * The expression body plus safe calls makes the return type the nullable form of the
     * component's own return type.
     */
    override fun stopLocalAudioStream(stop: Boolean) = componentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.stopLocalAudioStream(stop)
    override fun stopRemoteAudioStream(uid: String, stop: Boolean) = componentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.stopRemoteAudioStream(uid, stop)


    /**
     * This overload, which takes a view group, goes to the watch component, while the
     * single-argument overload further down goes to the broadcast component, so the two reach
     * different components.
     */
    override fun enableAudioDataIndication(viewGroup: ViewGroup, enablePlay: Boolean) = componentManager?.getOtherComponentApi(WatchComponentApi::class.java)?.enableAudioDataIndication(viewGroup, enablePlay)
    override fun enableAudioPlaySpectrum(enable: Boolean) {
        componentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.enableAudioPlaySpectrum(enable)
    }

    // Enabling the audio engine is done by resuming the local audio stream
    override fun enableAudioEngine() = componentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.stopLocalAudioStream(false)



    override fun setAudioSourceType(mode: Int) {
        componentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.setAudioSourceType(mode)
    }

    override fun setExternalAudioProcessor(eap: Long) {
        componentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.setExternalAudioProcessor(eap)
    }

    /**
     * The sample rate and channel count are forwarded without any range check, so the broadcast
     * component alone decides which values are valid.
     */
    override fun enableCapturePcmDataCallBack(enable: Boolean, sampleRate: Int, channel: Int) {
        componentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.enableCapturePcmDataCallBack(enable, sampleRate, channel)
    }

    override fun enableRenderPcmDataCallBack(enable: Boolean, sampleRate: Int, channel: Int) {
        componentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.enableRenderPcmDataCallBack(enable, sampleRate, channel)
    }

    override fun enableAudioDataIndication(enablePlay: Boolean) {
        componentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.enableAudioDataIndication(enablePlay)
    }


    override fun setAudioConfig(profile: Int, commutMode: Int, scenarioMode: Int) = componentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.setAudioConfig(profile, commutMode, scenarioMode)
    override fun stopAllRemoteAudioStreams(stop: Boolean) = componentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.stopAllRemoteAudioStreams(stop)

    /**
     * The parameter is non-null, so when createAudioFilePlayer below returns null the caller has
     * nothing to pass here and must skip the call.
     */
    override fun destroyAudioFilePlayer(audioFilePlayer: ThunderAudioFilePlayer) {
        componentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.destroyAudioFilePlayer(audioFilePlayer)
    }

    /**
     * Yields null when no broadcast component is reachable, not a player that does nothing.
     */
    override fun createAudioFilePlayer() = componentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.createAudioFilePlayer()


    override fun setEnableEqualizer(enabled: Boolean) = componentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.setEnableEqualizer(enabled)
    override fun setEnableReverb(enabled: Boolean) = componentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.setEnableReverb(enabled)
    override fun setEnableCompressor(enabled: Boolean) = componentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.setEnableCompressor(enabled)
    override fun setCompressorParam(param: CompressorParam) = componentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.setCompressorParam(param)
    override fun setEnableLimiter(enabled: Boolean) = componentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.setEnableLimiter(enabled)
    /**
     * The gains array reference is handed over as is and is not copied here, so changing the array
     * after the call may affect what the component holds.
     */
    override fun setEqGains(gains: IntArray) = componentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.setEqGains(gains)
    override fun setLimiterParam(param: LimterParam) = componentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.setLimiterParam(param)
    override fun setMicVolume(volume: Int) = componentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.setMicVolume(volume)
    override fun setReverbExParameter(param: ReverbExParameter) = componentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.setReverbExParameter(param)

    override fun setSoundEffect(mode: Int) {
        componentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.setSoundEffect(mode)
    }

    override fun setVoiceChanger(mode: Int) = componentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.setVoiceChanger(mode)
    override fun getAudioFilePlayer()= componentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.getAudioFilePlayer()
    override fun startAudioSaver(fileName: String, saverMode: Int, fileMode: Int) = componentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.startAudioSaver(fileName, saverMode, fileMode)
    override fun stopAudioSaver() = componentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.stopAudioSaver()

    /**
     * Reads the mic stream map, keyed by Int, from the watch component rather than the broadcast
     * component, and yields null when that component is unavailable.
     */
    override fun getMicInfos(): HashMap<Int, LpfLiveroomtemplateV2.LiveInterconnectStreamInfo>? = componentManager?.getOtherComponentApi(WatchComponentApi::class.java)?.getMicInfos()
    /**
     * The interval, the two thresholds and the smoothing value are forwarded unchanged, with no
     * check here on their order or sign.
     */
    override fun setAudioVolumeIndication(viewGroup: ViewGroup, interval: Int, moreThanThd: Int, lessThanThd: Int, smooth: Int) = componentManager?.getOtherComponentApi(WatchComponentApi::class.java)?.setAudioVolumeIndication(viewGroup, interval, moreThanThd, lessThanThd, smooth)
    /**
     * Like the view-group overload of enableAudioDataIndication, this version with a view group
     * goes to the watch component, while the version without one goes to the broadcast component.
     */
    override fun enableRenderPcmDataCallBack(viewGroup: ViewGroup, enable: Boolean, sampleRate: Int, channel: Int) = componentManager?.getOtherComponentApi(WatchComponentApi::class.java)?.enableRenderPcmDataCallBack(viewGroup, enable, sampleRate, channel)

}
