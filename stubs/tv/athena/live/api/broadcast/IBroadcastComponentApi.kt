// Stand-in for the live platform SDK (tv.athena.live), which is not served: the broadcast component (RTC engine
// side: rooms' audio and video, the local camera, listeners). Calls that the engine answers with a code return
// Int (0 = done).
package tv.athena.live.api.broadcast

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.thunder.livesdk.IThunderMediaExtraInfoCallback
import com.thunder.livesdk.ThunderAudioFilePlayer
import com.thunder.livesdk.ThunderRtcConstant
import com.thunder.livesdk.ThunderVideoCanvas
import com.thunder.livesdk.ThunderVideoEncoderConfiguration
import java.nio.ByteBuffer
import tv.athena.live.api.broadcast.bean.AthCatonPromptInfo
import tv.athena.live.api.wath.MediaType
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener

/** Reports the local publish quality; the stand-in engine keeps who observes and sends no report. */
interface ILivePublishQualityListener

interface IBroadcastComponentApi {
    fun registerAbsThunderEventListener(listener: AbscThunderEventListener)
    fun unRegisterAbsThunderEventListener(listener: AbscThunderEventListener)
    fun setArea(area: Int)
    fun setSceneId(sceneId: Long)
    fun setParameters(options: String): Int
    fun setMediaMode(mode: Int): Int
    fun setRoomMode(mode: Int)
    fun updateToken(token: ByteArray): Int
    fun setMediaExtraInfoCallback(callback: IThunderMediaExtraInfoCallback): Int
    fun sendMediaExtraInfo(data: ByteBuffer, dataLen: Int): Int
    fun sendUserAppMsgData(msgData: ByteArray): Int
    // audio
    fun setAudioVolumeIndication(interval: Int, moreThanThd: Int, lessThanThd: Int, smooth: Int): Int
    fun enableCaptureVolumeIndication(interval: Int, moreThanThd: Int, lessThanThd: Int, smooth: Int): Int
    fun addSubscribe(roomId: String, uid: String): Int
    fun removeSubscribe(roomId: String, uid: String): Int
    fun stopLocalAudioStream(stop: Boolean): Int
    fun stopRemoteAudioStream(uid: String, stop: Boolean): Int
    fun stopAllRemoteAudioStreams(stop: Boolean): Int
    fun enableAudioPlaySpectrum(enable: Boolean)
    fun setAudioSourceType(mode: Int)
    fun setExternalAudioProcessor(eap: Long)
    fun enableCapturePcmDataCallBack(enable: Boolean, sampleRate: Int, channel: Int)
    fun enableRenderPcmDataCallBack(enable: Boolean, sampleRate: Int, channel: Int)
    fun enableAudioDataIndication(enablePlay: Boolean)
    fun setAudioConfig(profile: Int, commutMode: Int, scenarioMode: Int): Int
    fun createAudioFilePlayer(): ThunderAudioFilePlayer
    fun getAudioFilePlayer(): ThunderAudioFilePlayer?
    fun destroyAudioFilePlayer(audioFilePlayer: ThunderAudioFilePlayer)
    fun setEnableEqualizer(enabled: Boolean): Int
    fun setEqGains(gains: IntArray): Int
    fun setEnableReverb(enabled: Boolean): Int
    fun setReverbExParameter(param: ThunderRtcConstant.ReverbExParameter): Int
    fun setEnableCompressor(enabled: Boolean): Int
    fun setCompressorParam(param: ThunderRtcConstant.CompressorParam): Int
    fun setEnableLimiter(enabled: Boolean): Int
    fun setLimiterParam(param: ThunderRtcConstant.LimterParam): Int
    fun setMicVolume(volume: Int): Int
    fun setSoundEffect(mode: Int)
    fun setVoiceChanger(mode: Int): Int
    fun startAudioSaver(fileName: String, saverMode: Int, fileMode: Int): Int
    fun stopAudioSaver(): Int
    // video: the forms IVideoLiveService has
    fun setVideoEncoderConfig(yyVideoConfig: ThunderVideoEncoderConfiguration): Int
    fun enableVideoEngine(): Int
    fun stopLocalVideoStream(stop: Boolean): Int
    fun startVideoPreview(): Int
    fun startVideoPreview(cid: String, previewView: View)
    fun startPreview(viewGroup: ViewGroup?, mode: Int, info: AthCatonPromptInfo)
    fun stopVideoPreview(): Int
    fun stopPreview()
    fun setLocalVideoCanvas(localThunderVideoCanvas: ThunderVideoCanvas): Int
    fun setLocalCanvasScaleMode(mode: Int): Int
    fun setLocalVideoMirrorMode(mode: Int): Int
    fun switchFrontCamera(bFront: Boolean): Int
    fun setCustomVideoCamera(activity: Activity?)
    fun setRecordModePicture(mode: Boolean)
    fun observeLivePublishQuality(startReport: Boolean, iLivePublishQualityListener: ILivePublishQualityListener?)
    fun isPushToCDN(mediaType: MediaType?, push: Boolean)
    fun setRemoteVideoCanvas(remoteView: ThunderVideoCanvas): Int
    fun setRemoteCanvasScaleMode(uid: String, mode: Int): Int
    fun setRemotePlayType(playType: Int)
    fun stopRemoteVideoStream(uid: String, stop: Boolean): Int
    fun stopAllRemoteVideoStreams(stop: Boolean): Int
}
