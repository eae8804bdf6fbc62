/*
 * Drives the voice chat handler of room1 through its record view, its playback and its host
 * callbacks. handler() must run first. It makes RemoteSide answer upload requests, held back while
 * uploadGate is set, and grants the microphone and RECORD_AUDIO. It then creates the handler
 * through the registered service with a host that logs each send to sent. Touches go straight to
 * the record view, and the waits poll the private recording field, the timer text, the clip folder
 * or the player state while the clock moves on.
 */
package com.yy.voice.officialvoice;

import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.appbase.AppbaseMsgDef;
import com.yy.framework.core.MsgDispatcher;
import com.yy.hiyo.record.base.AudioPlayInfo;
import com.yy.hiyo.voice.base.channelvoice.IKtvLiveServiceExtend;
import com.yy.hiyo.voice.base.offlinevoice.IRecordBehavior;
import com.yy.hiyo.voice.base.roomvoice.IRoomManagerService;
import com.yy.hiyo.voice.base.offlinevoice.ISendMsgCallback;
import com.yy.hiyo.voice.base.offlinevoice.ISendMsgState;
import com.yy.hiyo.voice.base.offlinevoice.IVoiceChatHandler;
import com.yy.hiyo.voice.base.offlinevoice.IVoiceChatService;
import com.yy.hiyo.voice.base.offlinevoice.VoiceChatInfo;
import com.yy.hiyo.voice.base.offlinevoice.VoicePlayState;
import com.yy.hiyo.voice.base.offlinevoice.VoiceScene;
import com.yy.voice.R;
import com.yy.voice.VoiceTestBase;
import com.yy.voice.officialvoice.record.RecordView;
import com.yy.voice.officialvoice.record.VoiceRecordIconView;

import net.ihago.upload.UploadVoiceReq;
import net.ihago.upload.UploadVoiceRes;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import tv.athena.live.standin.RemoteSide;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static com.yy.hiyo.voice.base.offlinevoice.VoicePlayState.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Instrumented, so the code's System.currentTimeMillis runs on the test clock. */
@Config(instrumentedPackages = "com.yy.voice.officialvoice.record")
public class VoiceChatHandlerTest extends VoiceTestBase {
    private static final String URL = "https://voice.test/clip.aac";
    /**
     * The list is synchronized because the polls in await read it while the send callbacks may add
     * to it from another thread.
     */
    private final List<String> sent = Collections.synchronizedList(new ArrayList<>());
    private String uploadUrl = URL; // null: the upload fails
    /**
     * Volatile, so a gate that the test sets is seen by the upload handler on whichever thread
     * serves the request.
     */
    private volatile CountDownLatch uploadGate; // set: the server answers once it opens
    private VoiceChatHandler handler;
    private RecordView view;

    /** The registered service's handler of room1, its record view on screen, the host noting what it sends. */
    private void handler() {
        // Blocking here keeps the upload open until the test opens the gate.
        RemoteSide.onRequest(UploadVoiceReq.class, r -> {
            try {
                if (uploadGate != null) uploadGate.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return uploadUrl == null ? null : new UploadVoiceRes(uploadUrl);
        });
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO);
        IVoiceChatHandler h = service(IVoiceChatService.class).createHandler("room1", new IRecordBehavior() {
            // The icon rect spans x 0 to 320, so touches at x 160 fall on its middle.
            public Rect getRecordIconRect() {
                return new Rect(0, 0, 320, 480);
            }

            public boolean onTouchDown() {
                return true;
            }

            public ISendMsgState sendMsg(String localId, long totalTime, ISendMsgCallback callback) {
                // Only whole seconds are logged, because totalTime / 1000 drops the rest. A clip
                // held to the 0:02 timer logs send 2.
                sent.add("send " + totalTime / 1000);
                return new ISendMsgState() {
                    public void prepare() {
                        sent.add("prepare");
                    }

                    public void finish(String url) {
                        sent.add("finish " + url);
                    }

                    public void fail() {
                        sent.add("fail");
                    }
                };
            }
        });
        handler = (VoiceChatHandler) h;
        view = (RecordView) h.getRecordView(activity, VoiceScene.CHANNEL);
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        settle();
    }

    private void touch(int action, int x) {
        // Every touch is at y 300, inside the icon rect. The event goes straight to onTouchEvent
        // without the view tree's dispatch, and it is settled afterwards.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 300, 0);
        view.onTouchEvent(e);
        e.recycle();
        settle();
    }

    private Object recording() {
        try {
            // The field is read by reflection because it is private. It is non-null once the
            // recorder runs.
            Field f = VoiceChatHandler.class.getDeclaredField("recordingInfo");
            f.setAccessible(true);
            return f.get(handler);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses the record icon and waits until the recorder runs. */
    private void press() {
        touch(ACTION_DOWN, 160);
        await("recording", () -> recording() != null);
    }

    /**
     * Moves the clock on 200 ms per poll until the timer shows timer, such as 0:02. The 5 s limit
     * of await is wall time, not clock time.
     */
    private void holdUntil(String timer) {
        await("timer " + timer, () -> {
            idleFor(200);
            return ((TextView) view.findViewById(R.id.timerText)).getText().toString().equals(timer);
        });
    }

    private int clips() {
        // Counts the clip files kept for room1 in the cache. A folder that does not exist yet
        // counts as 0.
        String[] f = new File(activity.getCacheDir(), "record/voicechat/room1").list();
        return f == null ? 0 : f.length;
    }

    private boolean panelShown() {
        return view.findViewById(R.id.container).getVisibility() == View.VISIBLE;
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void holdRecordsAndSendsReleasingEarlySlidingLeftOrLosingThePressCancels() {
        handler();
        press();
        assertTrue(panelShown());
        // A clip released within a second is dropped with the tips_record_open toast, and its file
        // goes away.
        touch(ACTION_UP, 160); // within a second
        assertEquals(string(R.string.tips_record_open), ShadowToast.getTextOfLatestToast());
        await("clip dropped", () -> clips() == 0);
        assertFalse(panelShown());

        // The next recording starts while this one uploads: the upload still finishes its message.
        uploadGate = new CountDownLatch(1);
        idleFor(1000);
        press();
        // The clip is held to 0:02 and released. The host logs send 2 and prepare, while the gated
        // upload holds back finish.
        holdUntil("0:02");
        touch(ACTION_UP, 160);
        await("prepared", () -> sent.size() == 2);
        assertFalse(panelShown());
        idleFor(1000);
        // A new recording starts while the upload is still held. Opening the gate then lets the
        // upload finish with URL.
        press();
        uploadGate.countDown();
        await("sent", () -> sent.size() == 3);
        assertEquals(asList("send 2", "prepare", "finish " + URL), sent);

        // The recording begun above continues. Sliding to x 130 and releasing cancels it.
        holdUntil("0:01");
        touch(ACTION_MOVE, 130); // left of the middle
        touch(ACTION_UP, 130);
        idleFor(400);
        // The count falls back to one and sent stays at three, so the cancel dropped the clip and
        // sent nothing.
        await("clip dropped", () -> clips() == 1);
        assertFalse(panelShown());
        assertEquals(3, sent.size());

        idleFor(1000);
        press();
        holdUntil("0:01");
        touch(ACTION_CANCEL, 160); // a parent took the press over
        idleFor(400);
        await("clip dropped", () -> clips() == 1);
        assertFalse(panelShown());
        assertEquals(3, sent.size());
    }

    @Test
    public void recordRefusedByMusicMicOrPermissionAndFailedUploadFails() {
        handler();
        // A handler that answers true to the playing-music query refuses the press, with its toast
        // and no panel. A handler answering false is then registered.
        MsgDispatcher.getInstance().registerMessage(AppbaseMsgDef.ChannelMsgDef.IS_PLAYING_MUSIC, m -> true);
        touch(ACTION_DOWN, 160);
        assertTrue(ShadowToast.showedToast(string(R.string.tips_playing_music_can_not_record)));
        assertFalse(panelShown());
        MsgDispatcher.getInstance().registerMessage(AppbaseMsgDef.ChannelMsgDef.IS_PLAYING_MUSIC, m -> false);

        signIn(7);
        IKtvLiveServiceExtend ktv = service(IKtvLiveServiceExtend.class);
        // Selecting the voice type and enabling audio publish opens the mic. The open mic blocks
        // both recording and playback, each with its own toast, and exitChannel closes the mic
        // again.
        service(IRoomManagerService.class).selectVoiceType(IKtvLiveServiceExtend.VoiceType.YYVOICE);
        settle();
        ktv.enablePublishAudio(1);
        settle();
        touch(ACTION_DOWN, 160);
        assertEquals(string(R.string.tips_mic_open_can_not_record), ShadowToast.getTextOfLatestToast());
        handler.playVoice(new VoiceChatInfo(URL));
        settle();
        assertEquals(string(R.string.short_tips_can_not_play), ShadowToast.getTextOfLatestToast());
        assertFalse(panelShown());
        ktv.exitChannel(IKtvLiveServiceExtend.VoiceType.YYVOICE.mSessionId);
        settle();

        // With RECORD_AUDIO denied, the press asks the activity for that permission, shows
        // tips_record_open and starts no recorder.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(RECORD_AUDIO);
        touch(ACTION_DOWN, 160);
        assertEquals(asList(RECORD_AUDIO), asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertEquals(string(R.string.tips_record_open), ShadowToast.getTextOfLatestToast());
        assertFalse(panelShown());
        assertNull(recording());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO);
        // The upload answers nothing, so a 1 s clip logs send 1, prepare, then fail.
        uploadUrl = null;
        idleFor(1000);
        press();
        holdUntil("0:01");
        touch(ACTION_UP, 160);
        await("failed", () -> sent.size() == 3);
        assertEquals(asList("send 1", "prepare", "fail"), sent);
    }

    private static List<Object> states(VoiceChatInfo info) {
        // Collects each new value of the state property. The list is synchronized for the same
        // reason as sent.
        List<Object> states = Collections.synchronizedList(new ArrayList<>());
        info.addObserver((src, name, old, value) -> {
            if (name.equals("state")) states.add(value);
        });
        return states;
    }

    private void awaitPlayer(AudioPlayInfo.State state) {
        // The wait passes once the handler's playInfo exists and reports state.
        await("player " + state, () -> handler.playInfo != null && handler.playInfo.getState() == state);
        settle(); // delivers the player's state change on the main thread before the next tap
    }

    @Test
    public void playPausesResumesAndStops() {
        handler();
        String path = new File(activity.getCacheDir(), "a.aac").getPath();
        String path2 = new File(activity.getCacheDir(), "b.aac").getPath();
        // Each source gets a 3000 ms length with no preparation delay, so playback ends after
        // three seconds of clock time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path2), new ShadowMediaPlayer.MediaInfo(3000, 0));
        VoiceChatInfo info = new VoiceChatInfo(path);
        List<Object> states = states(info);
        handler.playVoice(info);
        awaitPlayer(AudioPlayInfo.State.START);
        // Moves the clock on 100 ms at a time until the message reports at least 400 ms of
        // progress.
        await("progress", () -> {
            idleFor(100);
            return info.getValue("progress") != null && (Long) info.getValue("progress") >= 400;
        });
        // Each playVoice on the playing message toggles it: pause, resume, pause, resume.
        handler.playVoice(info);
        awaitPlayer(AudioPlayInfo.State.PAUSE);
        handler.playVoice(info);
        awaitPlayer(AudioPlayInfo.State.RESUME);
        handler.playVoice(info); // a resumed message pauses again
        awaitPlayer(AudioPlayInfo.State.PAUSE);
        handler.playVoice(info);
        awaitPlayer(AudioPlayInfo.State.RESUME);
        // Steps of 500 ms carry the clock past the 3000 ms end until the state reads STOP.
        await("done", () -> {
            idleFor(500);
            return info.getValue("state") == STOP;
        });
        // A resume reports PLAYING again, and the end reports COMPLETE before STOP.
        assertEquals(asList(LOADING, PLAYING, PAUSE, PLAYING, PAUSE, PLAYING), states.subList(0, 6));
        assertEquals(asList(COMPLETE, STOP), states.subList(states.size() - 2, states.size()));

        VoiceChatInfo other = new VoiceChatInfo(path2);
        handler.playVoice(other);
        awaitPlayer(AudioPlayInfo.State.START);
        View voiceView = handler.createVoiceView(activity, true);
        assertTrue(voiceView instanceof VoiceRecordIconView);
        // Clicking the view created for the playing message pauses it. Deleting that message's
        // path then stops it.
        voiceView.performClick(); // taps the message playing
        awaitPlayer(AudioPlayInfo.State.PAUSE);
        handler.onDeleteMsg(path2);
        await("stopped", () -> other.getValue("state") == STOP);

        // Disallowing recording hides the record view, and allowing it shows the view again.
        handler.allowRecord(false, true, "");
        assertEquals(View.GONE, view.getVisibility());
        handler.allowRecord(true, true, "");
        assertEquals(View.VISIBLE, view.getVisibility());

        VoiceChatInfo third = new VoiceChatInfo(path);
        handler.playVoice(third);
        awaitPlayer(AudioPlayInfo.State.START);
        handler.destroy();
        await("stopped", () -> third.getValue("state") == STOP);
    }
}
