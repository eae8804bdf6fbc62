package com.yy.hiyo.voice.base.mediav1.service;

import com.thunder.livesdk.IThunderMediaExtraInfoCallback;

import java.nio.ByteBuffer;

import tv.athena.live.api.IDataCallback;
import tv.athena.live.api.channel.IChannelService;
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener;

/**
 * One live-platform room session: join and leave, RTC engine settings, and its audio and video
 * parts. Integer results are null when the platform component is missing.
 */
public interface ILiveService {
    IAudioLiveService getAudioLiveService();

    IVideoLiveService getVideoLiveService();

    /**
     * password, token, positionToken and extend may be null; WatchLiveStrategy.onJoin passes null
     * for all four.
     */
    void joinRoom(long uid, String userName, String sid, String password, String token, String positionToken,
                  String extend, IDataCallback<IChannelService.EnterChannelResult> callback);

    /**
     * Leaves the room sid for uid only; leave(isPreLoad) takes no room.
     */
    void leaveRoom(long uid, String sid);

    void leave(boolean isPreLoad);

    void registerAbsThunderEventListener(AbscThunderEventListener listener);

    void unRegisterAbsThunderEventListener(AbscThunderEventListener listener);

    void setSceneId(long sceneId);

    Integer setMediaExtraInfoCallback(IThunderMediaExtraInfoCallback callback);

    Integer setParameters(String options);

    /**
     * dataLen gives how many bytes of data are sent.
     */
    Integer sendMediaExtraInfo(ByteBuffer data, int dataLen);

    Integer sendUserAppMsgData(byte[] msgData);

    Integer setMediaMode(int mode);

    void setRoomMode(int mode);

    Integer updateToken(byte[] token);
}
