package com.yy.hiyo.voice.base.mediav1.protocal;

import android.view.ViewGroup;

import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.callback.ICommonCallback;
import com.yy.base.logger.MLog;
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback;
import com.yy.hiyo.voice.base.mediav1.bean.CdnStatus;
import com.yy.hiyo.voice.base.mediav1.bean.From;
import com.yy.hiyo.voice.base.mediav1.bean.IMediaRoom;
import com.yy.hiyo.voice.base.mediav1.bean.StateContainer;
import com.yy.hiyo.voice.base.mediav1.bean.StreamHolder;
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo;
import com.yy.hiyo.voice.base.mediav1.bean.StreamType;
import com.yy.hiyo.voice.base.mediav1.callback.StreamStatusListener;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import tv.athena.live.api.IDataCallback;
import tv.athena.live.api.channel.IChannelService;

/**
 * Decides which stream of a room is watched and when the watched uid's stream counts as open.
 * start() listens to the room's streams, so arrivals reach onStreamArrive; subclasses call
 * notifyStreamOpen(uid, open) and the room forwards it to its watch callback.
 */
public abstract class WatchLiveStrategy {
    /**
     * TAG joins the class name and cid; for example, a subclass Foo in room 123 logs as "Foo_123".
     */
    protected final String TAG;
    protected final IMediaRoom room;
    /** The uid whose stream is wanted; 0 = none. */
    protected volatile long mWatchUid;
    /** The stream type preferred for mWatchUid. */
    protected volatile StreamType mStreamSelected = StreamType.STREAM_TYPE_CDN_AV;
    /**
     * This is null before start and after stop. It gates both stream arrivals and
     * notifyStreamOpen.
     */
    private volatile Function2<? super String, ? super Boolean, Unit> mStreamOpenCallback;

    private final StreamStatusListener mStreamListener = new StreamStatusListener() {
        @Override
        public void onStreamArrive(StreamHolder holder, List<StreamInfo> added, StreamType type) {
            // The listener stays registered after stop, so arrivals before start or after stop are
            // dropped here.
            if (mStreamOpenCallback != null) {
                WatchLiveStrategy.this.onStreamArrive(holder, added, type);
            }
        }

        @Override
        public void onNoStream(StreamHolder holder, StreamType type) {
        }
    };

    public WatchLiveStrategy(IMediaRoom room) {
        this.room = room;
        this.TAG = getClass().getSimpleName() + "_" + room.getCid();
    }

    /** Keeps the stream-open callback and starts following the room's streams. */
    public void start(Function2<? super String, ? super Boolean, Unit> callback) {
        // Set before the listener is added, so an arrival reported during registration is not
        // dropped.
        mStreamOpenCallback = callback;
        IStreamManager manager = room.getStreamManager();
        // Without a stream manager no arrivals come, but notifyStreamOpen still works.
        if (manager != null) {
            manager.addStreamListener(mStreamListener);
        }
    }

    /** After stop nothing is notified any more; arrivals are ignored. */
    public void stop() {
        mStreamOpenCallback = null;
    }

    protected void notifyStreamOpen(String uid, boolean open) {
        // Read once into a local, so a stop on another thread between the check and the call
        // cannot null it.
        Function2<? super String, ? super Boolean, Unit> callback = mStreamOpenCallback;
        if (callback != null) {
            callback.invoke(uid, open);
        }
    }

    /**
     * Joins the room's channel on the live platform as the current user (the result arrives at the
     * room's RTC event listener), chooses the preferred type and starts listening for the lines.
     */
    public void onJoin() {
        // The type is chosen before joining, so it already matches the current CDN status when
        // lines start to arrive.
        updateStreamType();
        long uid = AccountUtil.getUid();
        // The uid also serves as the user name and the cid as the sid. Password, token, position
        // token and extend are null.
        room.getLiveService().joinRoom(uid, String.valueOf(uid), room.getCid(), null, null, null, null,
                new IDataCallback<IChannelService.EnterChannelResult>() {
                    @Override
                    public void onDataLoaded(IChannelService.EnterChannelResult result) {
                        if (MLog.isLogLevelBlowInfo()) {
                            MLog.info(TAG, "join " + result);
                        }
                    }

                    @Override
                    public void onDataNotAvailable(int errorCode, String desc) {
                        MLog.error(TAG, "join fail code:" + errorCode + ", desc:" + desc);
                    }
                });
        // Lines are listened for right after the join is requested, without waiting for its
        // result.
        room.listenerLineInfo();
    }

    public void onStreamArrive(StreamHolder holder, List<StreamInfo> added, StreamType type) {
        // The base class only logs; subclasses decide what an arrival means for mWatchUid.
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "onStreamArrive type:" + type + ", added:" + added + ", watchUid:" + mWatchUid);
        }
    }

    public void updateWatchUid(long uid) {
        mWatchUid = uid;
    }

    /** CDN is preferred; once the platform reports that the CDN lines ended, the RTC video is. */
    protected void updateStreamType() {
        IStreamManager manager = room.getStreamManager();
        StreamHolder holder = manager == null ? null : manager.getStreamHolder();
        // For example, CDN_CHECKING keeps CDN and only CDN_END switches to THUNDER_VIDEO. A
        // missing manager or holder keeps CDN.
        mStreamSelected = holder != null && holder.cdnStatus == CdnStatus.CDN_END
                ? StreamType.STREAM_TYPE_THUNDER_VIDEO : StreamType.STREAM_TYPE_CDN_AV;
    }

    /** Records the wanted uid; subclasses pick and watch the stream and return it (null = none yet). */
    public StreamInfo startWatchVideo(long uid, String codeRate, ViewGroup container, OnNoMatchCodeRateCallback callback, boolean immediately) {
        // The base class starts nothing and returns null.
        mWatchUid = uid;
        return null;
    }

    /** The uid is no longer wanted. */
    public void stopWatchVideo(long uid) {
        // Only the current uid is cleared, so stopping an older uid does not drop a newer one.
        if (mWatchUid == uid) {
            mWatchUid = 0;
        }
    }

    public void bizChangeToVideoMode(boolean videoMode) {
        // Leaving video mode keeps the last choice; only entering it reads the CDN status again.
        if (videoMode) {
            updateStreamType();
        }
    }

    /**
     * A watch failed: another stream of the same uid (the RTC video first) is watched in the same
     * view and given to the callback; with none, the callback gets the failure.
     */
    public void onWatchFail(StateContainer state, WatchFail reason, String msg, ICommonCallback<StreamInfo> callback) {
        StreamInfo failed = state.watchingStream;
        ViewGroup view = state.watchingView;
        // Without a stream, the wanted uid is used: mWatchUid 42 gives "42", and 0 gives "0".
        String uid = failed != null ? failed.getUid() : String.valueOf(mWatchUid);
        IStreamManager streamManager = room.getStreamManager();
        IWatcherManager watcherManager = room.getWatcherManager();
        StreamInfo target = null;
        if (streamManager != null) {
            for (StreamInfo s : streamManager.getStreamHolder().streams) {
                // Skips the failed stream itself. The first other stream of the uid is kept unless
                // an RTC video appears, which always wins. For example, [CDN (failed), CDN2,
                // THUNDER] picks THUNDER.
                if (s != failed && uid.equals(s.getUid())
                        && (target == null || s.getType() == StreamType.STREAM_TYPE_THUNDER_VIDEO)) {
                    target = s;
                }
            }
        }
        MLog.error(TAG, "onWatchFail reason:" + reason + ", msg:" + msg + ", failed:" + failed + ", next:" + target);
        // With nothing to retry or no view to show it in, the failure is passed on with
        // WatchFail's ordinal as the code.
        if (target == null || view == null || watcherManager == null) {
            if (callback != null) {
                callback.onFail(reason.ordinal(), msg);
            }
            return;
        }
        // The fallback's type becomes the preferred type, so later choices follow it.
        mStreamSelected = target.getType();
        watcherManager.watchLive(target, view,
                target.getType() == StreamType.STREAM_TYPE_THUNDER_VIDEO ? From.FORCE_SWITCH_THUNDER : state.from);
        if (callback != null) {
            // Success means the retry was started, not that it plays.
            callback.onSuccess(target);
        }
    }
}
