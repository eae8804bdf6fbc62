package com.yy.hiyo.voice.base.mediav1.protocal;

/** A part of a media room that follows the room's join life cycle. */
public interface IBaseMediaService {
    void onJoining();

    void onJoinSuccess();

    void onJoinFail(int code, String msg);

    void onDestroy();

    /**
     * The parameter is typed Object, so the watch callback's concrete type stays with the
     * implementation.
     */
    void setWatchLiveCallback(Object callback);
}
