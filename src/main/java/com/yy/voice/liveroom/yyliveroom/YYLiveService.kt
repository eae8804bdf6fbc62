/*
 * Implements ILiveService over an optional LiveRoomComponentManager. Joining and leaving go
 * straight to the manager. The Thunder listener, scene id, media extra info, parameter, app
 * message, mode and token calls each look up the broadcast component on every call, and nothing is
 * cached. The audio and video sub-services are built lazily and share the same manager. If the
 * manager or the component is missing, a call does nothing, and any call that returns Int? yields
 * null.
 */
package com.yy.voice.liveroom.yyliveroom

import com.thunder.livesdk.IThunderMediaExtraInfoCallback
import com.yy.hiyo.voice.base.mediav1.service.IAudioLiveService
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.hiyo.voice.base.mediav1.service.IVideoLiveService
import java.nio.ByteBuffer
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.broadcast.IBroadcastComponentApi
import tv.athena.live.api.channel.IChannelService
import tv.athena.live.base.manager.LiveRoomComponentManager
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener

class YYLiveService(private val mLiveRoomComponentManager: LiveRoomComponentManager?) : ILiveService {

    /**
     * Built on the first getAudioLiveService call and reused after that. The default lazy mode is
     * synchronized, so concurrent first calls still share one instance.
     */
    private val mAudioLiveService by lazy {
        AudioLiveServiceImpl(mLiveRoomComponentManager)
    }

    private val mVideoLiveService by lazy {
        YYVideoLiveService(mLiveRoomComponentManager)
    }

    override fun getAudioLiveService(): IAudioLiveService {
        return mAudioLiveService
    }

    override fun getVideoLiveService(): IVideoLiveService {
        return mVideoLiveService
    }

    override fun joinRoom(
        uid: Long,
        userName: String?,
        sid: String,
        password: String?,
        token: String?,
        positionToken: String?,
        extend: String?,
        callback: IDataCallback<IChannelService.EnterChannelResult>?
    ) {
        // The elvis to Unit turns a null manager into a silent no-op. In that case the callback is
        // never invoked, so a caller waiting on it gets no result.
        return mLiveRoomComponentManager?.joinRoom(uid, userName, sid, password, token, positionToken, extend, callback)
                ?: Unit
    }

    override fun leaveRoom(uid: Long, sid: String) {
        return mLiveRoomComponentManager?.leaveRoom(uid, sid) ?: Unit
    }

    override fun leave(isPreLoad: Boolean) {
        return mLiveRoomComponentManager?.leave(isPreLoad) ?: Unit
    }

    override fun registerAbsThunderEventListener(listener: AbscThunderEventListener) {
        mLiveRoomComponentManager?.getOtherComponentApi(
            IBroadcastComponentApi::class.java
        )?.registerAbsThunderEventListener(listener) ?: Unit
    }

    override fun unRegisterAbsThunderEventListener(listener: AbscThunderEventListener) {
        mLiveRoomComponentManager?.getOtherComponentApi(
            IBroadcastComponentApi::class.java
        )?.unRegisterAbsThunderEventListener(listener) ?: Unit
    }

    override fun setSceneId(sceneId: Long) {
        mLiveRoomComponentManager?.getOtherComponentApi(
            IBroadcastComponentApi::class.java
        )?.setSceneId(sceneId) ?: Unit
    }

    /**
     * A null result means the call never reached a broadcast component, either because there is no
     * manager or because the lookup found nothing. Any Int returned comes from the component
     * itself.
     */
    override fun setMediaExtraInfoCallback(callback: IThunderMediaExtraInfoCallback): Int? {
        return mLiveRoomComponentManager?.getOtherComponentApi(
            IBroadcastComponentApi::class.java
        )?.setMediaExtraInfoCallback(callback)
    }

    override fun setParameters(options: String): Int? {
        return mLiveRoomComponentManager?.getOtherComponentApi(
            IBroadcastComponentApi::class.java
        )?.setParameters(options)
    }

    override fun sendMediaExtraInfo(data: ByteBuffer, dataLen: Int): Int? {
        return mLiveRoomComponentManager?.getOtherComponentApi(
            IBroadcastComponentApi::class.java
        )?.sendMediaExtraInfo(data, dataLen)
    }

    override fun sendUserAppMsgData(msgData: ByteArray): Int? {
        return mLiveRoomComponentManager?.getOtherComponentApi(
            IBroadcastComponentApi::class.java
        )?.sendUserAppMsgData(msgData)
    }

    override fun setMediaMode(mode: Int): Int? {
        return mLiveRoomComponentManager?.getOtherComponentApi(
            IBroadcastComponentApi::class.java
        )?.setMediaMode(mode)
    }

    /**
     * Unlike the neighbouring calls, this returns nothing, so any result from the component's
     * setRoomMode is dropped.
     */
    override fun setRoomMode(mode: Int) {
        mLiveRoomComponentManager?.getOtherComponentApi(
            IBroadcastComponentApi::class.java
        )?.setRoomMode(mode)
    }

    override fun updateToken(token: ByteArray): Int? {
        return mLiveRoomComponentManager?.getOtherComponentApi(
            IBroadcastComponentApi::class.java
        )?.updateToken(token)
    }
}
