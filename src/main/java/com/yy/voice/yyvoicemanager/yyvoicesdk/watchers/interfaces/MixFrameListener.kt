/*
 * Declares the five callbacks a consumer of a mixed stream implements; each one first receives the
 * reporting player, which may be null.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.interfaces

import tv.athena.live.player.IAthLiveMediaPlayer
import tv.athena.live.player.bean.ATHLiveMixVideoInfo
import tv.athena.live.player.bean.ATHMixLayoutVideoInfo
import java.nio.ByteBuffer

/** Events of one mixed multi-video CDN stream. */
interface MixFrameListener {
    fun onMixFrameContentType(player: IAthLiveMediaPlayer?, width: Int, height: Int, scaleType: Int, infos: ArrayList<ATHLiveMixVideoInfo>)
    fun onMixVideoInfo(player: IAthLiveMediaPlayer?, layoutWidth: Int, layoutHeight: Int, scaleType: Int, videoInfos: ArrayList<ATHMixLayoutVideoInfo>)
    /**
     * data may be null, and its usable size is given by length.
     */
    fun onRecvMediaExtraInfo(player: IAthLiveMediaPlayer?, uid: String?, data: ByteBuffer?, length: Int)
    fun onVideoSizeChanged(player: IAthLiveMediaPlayer?, state: Int, oldState: Int, changeReason: Int)
    fun onPlayStart(player: IAthLiveMediaPlayer?, width: Int, height: Int)
}
