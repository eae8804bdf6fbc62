/*
 * Rooms and strategies use this interface to start, stop and query watches, which are tracked per
 * uid as StateContainer. IMediaRoom.getCurrentLiveAnchor reads the uid of getCurrentWatchingLive's
 * watchingStream. WatchLiveStrategy.onWatchFail passes the failed state's view to watchLive so
 * that another stream of the same uid plays in its place. Play, size and failure listeners are
 * registered here and removed by the matching unregister calls.
 */
package com.yy.hiyo.voice.base.mediav1.protocal;

import android.view.ViewGroup;

import com.yy.hiyo.voice.base.mediav1.bean.CdnStreamInfo;
import com.yy.hiyo.voice.base.mediav1.bean.From;
import com.yy.hiyo.voice.base.mediav1.bean.StateContainer;
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo;

/** Plays a room's streams into views, one watcher per uid, and reports play, size and failure. */
public interface IWatcherManager {
    void preWatchCdnLive(CdnStreamInfo streamInfo);

    boolean isPlayingPreVideo();

    boolean isCdnPlaying(String uid);

    boolean hasCdnPlay();

    boolean waitStartWatch();

    /**
     * from decides whether remote audio stays muted and which source name is reported; onWatchFail
     * passes FORCE_SWITCH_THUNDER when it moves to the RTC video.
     */
    void watchLive(StreamInfo streamInfo, ViewGroup container, From from);

    void enableAudioPlaySpectrum(boolean enable);

    void stopWatchLive(String uid);

    /**
     * Callers such as getCurrentLiveAnchor treat a null result as nothing being watched.
     */
    StateContainer getCurrentWatchingLive();

    void changeToCodeRate(StreamInfo find);

    ViewGroup getPreVideoView();

    /**
     * The flag asks for a size event right after registering, as well as on later changes.
     */
    void registerOnVideoSizeChangeListener(OnVideoSizeChangeListener listener, boolean notifyWhenAdd);

    void unregisterOnVideoSizeChangeListener(OnVideoSizeChangeListener listener);

    void registerOnVideoPlayListener(OnVideoPlayListener listener);

    void unregisterOnVideoPlayListener(OnVideoPlayListener listener);

    void registerOnWatchVideoFailCallback(OnWatchVideoFailCallback callback);

    void unRegisterOnWatchVideoFailCallback(OnWatchVideoFailCallback callback);

    void stopWatchCdn();

    void preLoadStream(StreamInfo find);
}
