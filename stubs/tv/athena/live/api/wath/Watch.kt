// Stand-in for the live platform SDK (tv.athena.live), which is not served: the watch component (audience side:
// the CDN lines of stream rooms and the players that play them).
package tv.athena.live.api.wath

import android.graphics.Bitmap
import android.view.ViewGroup
import com.yy.liveplatform.proto.nano.LpfLiveroomtemplateV2
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.videoarea.VideoPositionWrapper
import tv.athena.live.api.wath.bean.LineStreamInfo
import tv.athena.live.player.AbsMediaPlayerEventHandler
import tv.athena.live.player.bean.PlayerStatisticsInfo

enum class MediaProtocol { THUNDER_BOLOT, FLV }

enum class MediaType { AUDIO, VIDEO }

/** START: the registered stream rooms offer lines; END: they offer none. */
enum class AudienceCDNStatus { START, END }

/**
 * Filled by the lambda given to setLineStreamInfoListener. For each registered stream room, on registration and
 * on every change of its lines: arrive (lines added), leave (lines gone), recommend (all lines now offered, also
 * when empty) and, when none is left, the CDN status END.
 */
class AudienceLineStreamInfoListener {
    internal var arrive: ((MutableList<LineStreamInfo>) -> Unit)? = null
    internal var leave: ((MutableList<LineStreamInfo>) -> Unit)? = null
    internal var recommend: ((MutableList<LineStreamInfo>) -> Unit)? = null
    internal var status: ((AudienceCDNStatus) -> Unit)? = null

    fun onAudienceLineStreamInfoArrive(callback: (MutableList<LineStreamInfo>) -> Unit) { arrive = callback }
    fun onAudienceLineStreamLeave(callback: (MutableList<LineStreamInfo>) -> Unit) { leave = callback }
    fun onRecommendLineStream(callback: (MutableList<LineStreamInfo>) -> Unit) { recommend = callback }
    fun onAudienceCDNStatus(callback: (AudienceCDNStatus) -> Unit) { status = callback }
}

interface WatchComponentApi {
    class ATHCdnPlayerConfig(val minBufferMs: Int, val hardDecode: Boolean, val directRenderToSurface: Boolean, val playMode: Int)

    enum class CdnStopType { NORMAL, CANNEL }

    fun enableAudioDataIndication(viewGroup: ViewGroup, enablePlay: Boolean): Int
    fun setAudioVolumeIndication(viewGroup: ViewGroup, interval: Int, moreThanThd: Int, lessThanThd: Int, smooth: Int): Int
    fun enableRenderPcmDataCallBack(viewGroup: ViewGroup, enable: Boolean, sampleRate: Int, channel: Int): Int
    fun getMicInfos(): HashMap<Int, LpfLiveroomtemplateV2.LiveInterconnectStreamInfo>
    fun registerBroadcastByStreamRoomId(streamRoomId: String, roomInfV2Msg: String?, callback: IDataCallback<Int?>?)
    fun unRegisterBroadcastByStreamRoomId(streamRoomId: String, callback: IDataCallback<Int?>?)
    fun setLineStreamInfoListener(listener: (info: AudienceLineStreamInfoListener?) -> Unit)
    fun getAudienceCDNStatus(): AudienceCDNStatus
    fun startPreload(lineStreamInfo: LineStreamInfo)
    fun stopPreload()
    fun setBlitzSceneId(sceneId: Long)
    fun setBlitzMediaPlayer(
        viewGroup: ViewGroup,
        lineStreamInfo: LineStreamInfo,
        isAutoSwitchCodeRate: Boolean?,
        playerStatisticsInfo: PlayerStatisticsInfo,
        enableMediaExtraInfoCallBack: Boolean,
        athMediaPlayerEventHandler: AbsMediaPlayerEventHandler?
    )
    fun stopBlitzMediaPlayer(viewGroup: ViewGroup, type: CdnStopType)
    fun updateATHCdnPlayerConfig(config: ATHCdnPlayerConfig)
    // multi-video: remote uids drawn in one container at given positions
    fun setMultiVideoViewAmount(amount: Int)
    fun startMultiRemotePreview(sid: String, remoteUid: String, renderMode: Int)
    fun stopMultiRemotePreview(sid: String, remoteUid: String)
    fun updateMultiVideoViewLayoutParam(
        videoPositionWrappers: ArrayList<VideoPositionWrapper>,
        bgPositionWrapper: VideoPositionWrapper?,
        bgBitmap: Bitmap?,
        viewContainer: ViewGroup?
    )
}
