/*
 * Declares multi-user video display with no state of its own: initMultipleVideoContainer takes the
 * container views, optional bitmap and handler, and a MultiVideoConfig, and the update methods
 * feed MicInfo, MicStatusBean and volume data. IKtvVideoService declares every one of these
 * methods with matching types.
 */
package com.yy.hiyo.voice.base.channelvoice

import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.FrameLayout
import com.yy.appbase.unifyconfig.config.MultiVideoLightItemData
import com.yy.base.memoryrecycle.views.YYFrameLayout
import com.yy.hiyo.voice.base.bean.MicInfo
import com.yy.hiyo.voice.base.bean.MicStatusBean

/** Multi-user video of a channel: the layout of everyone on video, mic seats and effects. */
interface IMultiVideoWatcher {
    fun stopMultiVideo()
    fun initMultipleVideoContainer(viewGroup: FrameLayout, bitmap: Bitmap?, eventHandler: IMultiVideoEventHandler?, micContainer: ViewGroup?, config: MultiVideoConfig)
    fun updateMultipleVideo(livingUsers: ArrayList<MicInfo>)
    /**
     * Layout changes reach listeners as VideoPositionWrapper lists.
     */
    fun registerMultiVideoLayoutChangeListener(listener: OnVideoLayoutChangeListener, notify: Boolean)
    fun unRegisterMultiVideoLayoutChangeListener(listener: OnVideoLayoutChangeListener)
    fun updateMultiMicStatus(micStatus: ArrayList<MicStatusBean>)
    fun updateUserSpeaking(volumes: HashMap<Long, Int>)
    fun getMultiLiveWatchView(): YYFrameLayout?
    fun getMultiVideoMicView(): YYFrameLayout?
    fun updateMultiVideoMini(container: FrameLayout, mini: Boolean)
    fun showLightEffectView(data: MultiVideoLightItemData)
    fun closeLightEffectView()
    fun showUserInfoOnMic()
    fun hideUserInfoOnMic()
    /**
     * Empty default, so implementers may skip it.
     */
    fun onDestroy() {}
}
