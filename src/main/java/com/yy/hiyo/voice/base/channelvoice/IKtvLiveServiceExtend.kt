/*
 * Declares a live service whose methods match IKtvVideoService methods by name and parameter
 * types, apart from joinNonMultiRoom, exitChannel, enablePublishAudio and isAudioPublishEnabled.
 * onDestroy is the only member with a body.
 */
package com.yy.hiyo.voice.base.channelvoice

import android.view.ViewGroup
import com.yy.appbase.callback.ICommonCallback
import com.yy.hago.media.MediaEntity
import com.yy.hiyo.voice.base.bean.MaskInfo
import com.yy.hiyo.voice.base.bean.VideoEffect
import com.yy.hiyo.voice.base.bean.VideoEffectConfig
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback
import com.yy.hiyo.voice.base.bean.event.VoiceCallBack
import com.yy.hiyo.voice.base.roomvoice.OnLiveQualityListener

/**
 * The app's KTV/voice-channel live service: joins voice channels, publishes audio, watches other
 * anchors and other rooms' voices.
 */
interface IKtvLiveServiceExtend {
    fun stopSendMediaExtraInfo(bizCode: Int)
    fun startSendMediaExtraInfo(data: MediaEntity)
    /**
     * A listener receives only payloads for the bizCode it was registered under; pass the same
     * code and instance to unregister it.
     */
    fun registerMediaExtraInfoReceiver(bizCode: Int, listener: OnRecvMediaExtraInfoListener)
    fun unRegisterMediaExtraInfoReceiver(bizCode: Int, listener: OnRecvMediaExtraInfoListener)
    fun updateUserSpeaking(volumes: HashMap<Long, Int>)
    fun changeShowVideo(videoMode: Boolean)
    fun watchOtherAnchorVideo(sid: String?, uid: Long?, videoContainer: ViewGroup?, isSelfRoomOwner: Boolean, subscribe: Boolean, oWatchListener: OnWatchStateListener?)
    /**
     * Takes the same channel, uid and owner flag as the watchOtherAnchorVideo call it ends.
     */
    fun unWatchOtherAnchorVideo(otherAnchorSid: String?, otherUid: Long?, isSelfRoomOwner: Boolean)
    fun useMask(mask: MaskInfo?, callback: ICommonCallback<Boolean>?)
    fun userArGift(path: String, callback: ICommonCallback<String>?)
    fun audienceCheckWatchLinkValid(sid: String?, uid: Long?, otherAnchorSid: String?, otherAnchorUid: Long?, callback: ICommonCallback<Boolean>?)
    fun bizStopLinkMic()
    fun interceptVideo(interceptVideo: Boolean)
    fun listenLineStreamInfos()
    /**
     * codeRate is a string such as the sd or hd of WatchCodeRateDefine; results come back through
     * the callback's methods.
     */
    fun changeWatchLiveCodeRate(codeRate: String, callback: OnNoMatchCodeRateCallback)
    fun registerLiveQualityNotify(notify: OnLiveQualityListener?)
    fun unRegisterLiveQualityNotify(notify: OnLiveQualityListener?)
    fun deInitVideoEffect()
    /**
     * Subscriptions are keyed by other room id and uid list; the unsubscribe overloads below
     * narrow by uid list, by whole room or by none.
     */
    fun subscribeOtherRoomVoice(otherCid: String, uids: List<Long>, disSubPrevious: Boolean)
    fun unsubscribeOtherRoomVoice(otherCid: String, uids: List<Long>)
    fun unsubscribeOtherRoomVoice(otherCid: String)
    fun unsubscribeAllOtherRoomVoice()
    fun initVideoEffectConfig(config: VideoEffectConfig?)
    fun updateVideoEffect(effect: VideoEffect?)
    /**
     * ktvLiveType may be null; YYVOICE is its only value.
     */
    fun joinNonMultiRoom(channel: String?, mineUid: Long, ktvLiveType: VoiceType?, voiceCallBack: VoiceCallBack?)
    fun exitChannel(channel: String?)
    fun enablePublishAudio(audioSrc: Int)
    fun isAudioPublishEnabled(audioSrc: Int): Boolean
    fun stopWatchLive()

    fun onDestroy() {}

    /** Voice engine a channel is joined with; mSessionId is the non-multi voice room of that type. */
    enum class VoiceType {
        YYVOICE;

        @JvmField val mSessionId: String = name
    }
}
