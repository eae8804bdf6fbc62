package com.yy.hiyo.voice.base.mediav1.bean;

import android.view.ViewGroup;

import com.yy.appbase.callback.ICommonCallback;
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback;
import com.yy.hiyo.voice.base.channelvoice.OnWatchStateListener;
import com.yy.hiyo.voice.base.mediav1.protocal.IStreamManager;
import com.yy.hiyo.voice.base.mediav1.protocal.IVoiceManager;
import com.yy.hiyo.voice.base.mediav1.protocal.IWatcherManager;
import com.yy.hiyo.voice.base.mediav1.service.ILiveService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A media room of one channel (cid): joins it on the live platform, tracks its streams and watches
 * them. Created and owned by IMediaRoomService.
 */
public abstract class IMediaRoom {
    /**
     * Both fields are final, so a room never changes its channel or its host.
     */
    private final String cid;
    private final IMediaInterface mediaInterface;
    /** Listeners for the room's own media events (e.g. the first local video frame sent). */
    protected final List<IMediaEvent> mMediaEvents = new CopyOnWriteArrayList<>();

    /**
     * The listeners live in a copy-on-write list, so they can be added or removed while an event
     * is being sent.
     */
    public interface IMediaEvent {
        void onFirstVideoFrameSent();
    }

    public IMediaRoom(String cid, IMediaInterface mediaInterface) {
        this.cid = cid;
        this.mediaInterface = mediaInterface;
    }

    public String getCid() {
        return cid;
    }

    public IMediaInterface getMediaInterface() {
        return mediaInterface;
    }

    /** Uid of the anchor whose stream is being watched, or null when nothing is watched. */
    public String getCurrentLiveAnchor() {
        // Any step can be null: there may be no watcher manager, nothing watched, or no stream.
        // The chain stops at the first null and returns null.
        IWatcherManager manager = getWatcherManager();
        StateContainer state = manager == null ? null : manager.getCurrentWatchingLive();
        StreamInfo stream = state == null ? null : state.watchingStream;
        return stream == null ? null : stream.getUid();
    }

    /** Leaving ends the room's media events; subclasses release their services after this. */
    public void leave() {
        // Once cleared, no listener of a left room gets events. An override keeps this only by
        // calling super.leave().
        mMediaEvents.clear();
    }

    public abstract ILiveService getLiveService();

    public abstract void join(Object watchLiveCallback);

    public abstract void startWatchVideo(long uid, String codeRate, ViewGroup container, OnNoMatchCodeRateCallback callback);

    public abstract IStreamManager getStreamManager();

    public abstract IWatcherManager getWatcherManager();

    public abstract IVoiceManager getVoiceManager();

    public abstract void setWatchLiveCallback(Object callback);

    public abstract void enableAudioPlaySpectrum(boolean enable);

    public abstract void listenerLineInfo();

    public abstract boolean isPlayingVideo();

    public abstract void switchBroadcast();

    /**
     * The anchor uid is a long here, while IWatcherManager.stopWatchLive takes it as a String.
     */
    public abstract void stopWatchLive(long anchorUid);

    public abstract void changeCodeRate(String codeRate, OnNoMatchCodeRateCallback callback);

    public abstract void audienceCheckWatchLinkValid(String sid, Long uid, String otherAnchorSid, Long otherUid, ICommonCallback<Boolean> callback);

    public abstract void bizChangeToVideoMode(boolean videoMode);

    public abstract boolean isAudienceWatchSourceLive();

    public abstract void stopCdnWatch();

    public abstract Object getStreamInfo();

    public abstract void bizStopLinkMic();

    public abstract void setSceneId(long id);

    public abstract void setOnWatchStateListener(OnWatchStateListener listener);
}
