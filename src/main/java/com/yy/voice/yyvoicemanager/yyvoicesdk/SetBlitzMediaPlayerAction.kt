/*
 * A no-argument function that, when run, sets up the blitz media player for one line stream in a
 * view group and then turns on audio callbacks for that same view group. The player statistics are
 * built at run time from the room data, the current account and the common HTTP headers. A null
 * service skips both steps, while a null video or audio service skips only its own step.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.view.ViewGroup
import com.yy.appbase.account.AccountUtil
import com.yy.appbase.http.CommonHttpHeader
import com.yy.base.env.RuntimeContext
import com.yy.hiyo.voice.base.mediav1.bean.MediaRoomData
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import tv.athena.live.api.wath.bean.LineStreamInfo
import tv.athena.live.player.AbsMediaPlayerEventHandler
import tv.athena.live.player.bean.PlayerStatisticsInfo

/**
 * yyVoiceSDK的功能实现类
 */
internal class SetBlitzMediaPlayerAction(
    private val liveService: ILiveService?,
    private val viewGroup: ViewGroup,
    private val lineStreamInfo: LineStreamInfo,
    private val isAutoSwitchCodeRate: Boolean?,
    private val roomData: MediaRoomData?,
    private val curChannel: String?,
    private val from: String,
    private val athMediaPlayerEventHandler: AbsMediaPlayerEventHandler
) : () -> Unit {
    override fun invoke() {
        liveService?.videoLiveService?.setBlitzMediaPlayer(
            viewGroup,
            lineStreamInfo,
            isAutoSwitchCodeRate,
            PlayerStatisticsInfo(roomData?.sceneId?.toInt() ?: 0
                , AccountUtil.getUid().toString()
                , curChannel
                , CommonHttpHeader.getAppAppVer()
                , CommonHttpHeader.getHagoDeviceId()
                , RuntimeContext.sPhoneType.toString()
                , ""
                , from), true, athMediaPlayerEventHandler)
        // These calls run only after the player call, and they are keyed by the same view group;
        // the numbers are passed as fixed values.
        liveService?.audioLiveService?.apply {
            enableAudioDataIndication(viewGroup, true)
            enableRenderPcmDataCallBack(viewGroup, true, 8000, 1)
            setAudioVolumeIndication(viewGroup, 500, 16, 16, 3)
        }
    }
}
