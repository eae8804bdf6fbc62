package com.yy.hiyo.voice.base.bean.event;

import com.yy.hiyo.voice.base.bean.MicPlugInInfo;
import com.yy.hiyo.voice.base.bean.UserSpeakStatus;

import java.util.List;

/** Events of a joined voice channel. */
public interface VoiceCallBack {
    /**
     * Every method but onJoinChannelSuccess is abstract, so implementers must supply all of these;
     * that one can be left out because its default does nothing.
     */
    void onChannelConnectSuccess();

    void onChanelConnectCanceled();

    void onChannelLost();

    void onChannelReconnect();

    void onVoiceReconnect();

    void onFirstBestSpeaker(long uid);

    void onDataInit(boolean isSuccess);

    void onMicJoin(boolean isSuccess);

    void onMicPlugInChange(List<MicPlugInInfo> list);

    void onUserMute(List<Long> muteList, List<Long> unMuteList);

    void onUserSpeak(List<UserSpeakStatus> list);

    void onCreateChatToken(String token);

    /** The channel was joined (also reported at once when it already was). */
    default void onJoinChannelSuccess(String channel, long uid, int elapsed) {
    }
}
