/*
 * A room's live service returns this interface from ILiveService.getAudioLiveService. Most calls
 * return Int?, so a null result means the platform component is missing rather than giving a
 * result code. Subscriptions address the other room by id and the user by a uid string, while
 * IVoiceManager takes Long uids, so callers convert them.
 */
package com.yy.hiyo.voice.base.mediav1.service

import android.view.ViewGroup
import com.thunder.livesdk.ThunderAudioFilePlayer
import com.thunder.livesdk.ThunderRtcConstant.CompressorParam
import com.thunder.livesdk.ThunderRtcConstant.LimterParam
import com.thunder.livesdk.ThunderRtcConstant.ReverbExParameter
import com.yy.liveplatform.proto.nano.LpfLiveroomtemplateV2
import java.util.HashMap

/**
 * The audio part of a live session: publishing, remote audio, subscriptions to other rooms, audio
 * effects and file playing. Nullable results are null when the platform component is missing.
 */
interface IAudioLiveService {
    /**
     * The uid is a string here; callers that hold Long uids must convert them first.
     */
    fun removeSubscribe(roomId: String, uid: String): Int?
    fun addSubscribe(roomId: String, uid: String): Int?
    fun stopLocalAudioStream(stop: Boolean): Int?
    fun stopRemoteAudioStream(uid: String, stop: Boolean): Int?
    fun enableAudioDataIndication(viewGroup: ViewGroup, enablePlay: Boolean): Int?
    fun enableAudioPlaySpectrum(enable: Boolean)
    /**
     * Returns null when the audio component is missing.
     */
    fun enableAudioEngine(): Int?
    fun setAudioSourceType(mode: Int)
    fun setExternalAudioProcessor(eap: Long)
    /**
     * sampleRate and channel set the PCM format delivered while capture delivery is enabled.
     */
    fun enableCapturePcmDataCallBack(enable: Boolean, sampleRate: Int, channel: Int)
    /**
     * This overload returns nothing; the overload that takes a ViewGroup returns an Int? result.
     */
    fun enableRenderPcmDataCallBack(enable: Boolean, sampleRate: Int, channel: Int)
    /**
     * Unlike the overload that takes a ViewGroup, this one gives no result.
     */
    fun enableAudioDataIndication(enablePlay: Boolean)
    fun setAudioConfig(profile: Int, commutMode: Int, scenarioMode: Int): Int?
    fun stopAllRemoteAudioStreams(stop: Boolean): Int?
    fun destroyAudioFilePlayer(audioFilePlayer: ThunderAudioFilePlayer)
    /**
     * Null when no player can be given; destroyAudioFilePlayer needs a non-null player, so check
     * this result first.
     */
    fun createAudioFilePlayer(): ThunderAudioFilePlayer?
    fun setEnableEqualizer(enabled: Boolean): Int?
    fun setEnableReverb(enabled: Boolean): Int?
    fun setEnableCompressor(enabled: Boolean): Int?
    fun setCompressorParam(param: CompressorParam): Int?
    fun setEnableLimiter(enabled: Boolean): Int?
    fun setEqGains(gains: IntArray): Int?
    fun setLimiterParam(param: LimterParam): Int?
    fun setMicVolume(volume: Int): Int?
    fun setReverbExParameter(param: ReverbExParameter): Int?
    fun setSoundEffect(mode: Int)
    /**
     * Returns null when the audio component is missing.
     */
    fun setVoiceChanger(mode: Int): Int?
    fun getAudioFilePlayer(): ThunderAudioFilePlayer?
    fun startAudioSaver(fileName: String, saverMode: Int, fileMode: Int): Int?
    fun stopAudioSaver(): Int?
    fun getMicInfos(): HashMap<Int, LpfLiveroomtemplateV2.LiveInterconnectStreamInfo>?
    fun setAudioVolumeIndication(viewGroup: ViewGroup, interval: Int, moreThanThd: Int, lessThanThd: Int, smooth: Int): Int?
    fun enableRenderPcmDataCallBack(viewGroup: ViewGroup, enable: Boolean, sampleRate: Int, channel: Int): Int?
}
