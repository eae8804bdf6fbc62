/*
 * Declares channel audio control: joining and leaving by channel id, publishing per audioSrc,
 * remote muting, background-music mixing, engine effects and PCM hooks. It holds no state;
 * onDestroy is its only method with a body.
 */
package com.yy.hiyo.voice.base.channelvoice;

import android.content.Context;

import com.yy.hiyo.voice.base.bean.CompressorParam;
import com.yy.hiyo.voice.base.bean.KtvAudioEffect;
import com.yy.hiyo.voice.base.bean.LimterParam;
import com.yy.hiyo.voice.base.bean.ReverbExParameter;
import com.yy.hiyo.voice.base.bean.event.VoiceCallBack;

import java.util.List;

/**
 * The audio side of a voice channel: join and leave, publishing, remote audio, background music,
 * audio effects and PCM.
 */
public interface IVoiceService {
    void init(Context context);

    void joinNonMultiRoom(String channel, long uid, VoiceCallBack voiceCallBack);

    void exitChannel(String channel);

    /**
     * Enabled and disabled are separate queries per audioSrc, matching enablePublishAudio and
     * disablePublishAudio.
     */
    boolean isAudioPublishEnabled(int audioSrc);

    boolean isAudioPublishDisabled(int audioSrc);

    boolean isInRoom();

    void enablePublishAudio(int audioSrc);

    void disablePublishAudio(int audioSrc);

    /**
     * Overload of isInRoom for one channel id.
     */
    boolean isInRoom(String channel);

    void updateToken(String channel, byte[] token);

    /**
     * resumeAudioMixing takes the same enablePublish flag as this start call.
     */
    void startAudioMixing(String path, String uri, OnAudioPlayCallback callback, boolean enablePublish);

    void pauseAudioMixing();

    void resumeAudioMixing(boolean enablePublish);

    void stopAudioMixing();

    void adjustAudioMixingVolume(int volume);

    /**
     * Both times are in milliseconds as long values.
     */
    long getCurrentPlayerTimeMS();

    long getTotalPlayTimeMS();

    void enableAudioPlaySpectrum(boolean enable);

    void setMicVolume(int volume);

    void muteRemoteAudioStream(List<Long> uids, boolean mute);

    /**
     * Overloads take a uid list or a single boxed Long uid.
     */
    void muteRemoteAudioStream(Long uid, boolean mute);

    void muteAllRemoteAudioStreams(boolean mute);

    int sendUserAppMsgData(byte[] msgData, long uid, long playerTs);

    void publishByMode(int mode);

    /**
     * Reverb, equalizer, compressor and limiter each pair an enable switch with a parameter setter
     * returning an int.
     */
    void setEnableReverb(boolean enable);

    int setReverbExParameter(ReverbExParameter param);

    void setEnableEqualizer(boolean enabled);

    int setEqGains(int[] gains);

    void setEnableCompressor(boolean enabled);

    int setCompressorParam(CompressorParam param);

    void setEnableLimiter(boolean enabled);

    int setLimiterParam(LimterParam param);

    void setAudioEffect(KtvAudioEffect effect);

    void enableCapturePcmDataCallBack(boolean enable, int sampleRate, int channel);

    void enableRenderPcmDataCallBack(boolean enable, int sampleRate, int channel);

    /**
     * Same parameter shape as IKtvVideoService.transPCM2AAC.
     */
    byte[] transformPcm2Acc(byte[] pcmData, int sampleRate, int channel);

    void enableMediaMode(boolean enable);

    void setSceneId(String channelId, long sceneId);

    void enableAIDenoise(boolean enable);

    default void onDestroy() {
    }

    /** Follows a background-music file played into the channel. */
    interface OnAudioPlayCallback {
    }
}
