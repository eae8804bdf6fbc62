/*
 * Exercises VoiceManager, obtained as the registered IKtvLiveServiceExtend, in channels held by
 * RemoteSide. It covers joining and leaving, mic publishing, background music, muting and
 * cross-room subscription, the audio cache, the anchor's camera live, video effects and media side
 * information. setUp signs in user 1001 and builds a VoiceCallBack proxy that records each
 * callback's name in events, so tests compare call order as plain strings. Where a test needs a
 * second party inside the same channel, an ILiveService made by LiveComponentFactory joins as user
 * 2002. Calls are followed by settle() wherever their posted work must land before an assertion.
 */
package com.yy.voice.yyvoicemanager;

import android.widget.FrameLayout;

import com.yy.appbase.callback.ICommonCallback;
import com.yy.hago.media.MediaEntity;
import com.yy.hiyo.voice.base.bean.CompressorParam;
import com.yy.hiyo.voice.base.bean.LimterParam;
import com.yy.hiyo.voice.base.bean.MaskInfo;
import com.yy.hiyo.voice.base.bean.ReverbExParameter;
import com.yy.hiyo.voice.base.bean.VideoEffect;
import com.yy.hiyo.voice.base.bean.event.VoiceCallBack;
import com.yy.hiyo.voice.base.channelvoice.ICameraPreviewCallback;
import com.yy.hiyo.voice.base.channelvoice.IKtvLiveServiceExtend;
import com.yy.hiyo.voice.base.channelvoice.OnRecvMediaExtraInfoListener;
import com.yy.hiyo.voice.base.mediav1.service.ILiveService;
import com.yy.voice.VoiceTestBase;
import com.yy.voice.mediav1impl.LiveComponentFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener;
import tv.athena.live.component.videoeffect.render.EffectRender;
import tv.athena.live.standin.RemoteSide;
import tv.athena.live.standin.VideoEffects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The KTV live service (VoiceManager registered as IKtvLiveServiceExtend) against the live platform stand-in. */
public class KtvLiveServiceTest extends VoiceTestBase {
    private static final String CID = "ktv1";
    private static final long ME = 1001, OTHER = 2002;
    /**
     * Names of the VoiceCallBack methods called on cb, in call order. onJoinChannelSuccess also
     * carries its first argument, the channel id.
     */
    private final List<String> events = new ArrayList<>();
    private VoiceManager vm;
    private VoiceCallBack cb;

    @Before
    public void setUp() {
        signIn(ME);
        vm = (VoiceManager) service(IKtvLiveServiceExtend.class);
        cb = (VoiceCallBack) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{VoiceCallBack.class},
                (p, m, a) -> {
                    // equals and hashCode are answered by identity instead of being recorded, so
                    // the proxy compares and hashes like a plain object. Every other method is
                    // recorded and returns null.
                    if (m.getName().equals("equals")) return p == a[0];
                    if (m.getName().equals("hashCode")) return System.identityHashCode(p);
                    events.add(m.getName() + (m.getName().equals("onJoinChannelSuccess") ? ":" + a[0] : ""));
                    return null;
                });
    }

    private void joinLive(String cid) {
        // This is the multi-room join: joinsAndLeavesChannels sees isInMultiRoom true after it.
        vm.joinLiveRoom(ME, cid, cb, null, false, 0, false);
        settle();
    }

    @Test
    public void joinsAndLeavesChannels() {
        vm.joinNonMultiRoom(CID, ME, IKtvLiveServiceExtend.VoiceType.YYVOICE, cb);
        settle();
        // A first join reports the connection and then the channel join, and puts ME into the
        // channel's members.
        assertEquals(Arrays.asList("onChannelConnectSuccess", "onJoinChannelSuccess:" + CID), events);
        assertTrue(vm.isInRoom(CID) && vm.isJoinChannelSuccess());
        assertTrue(RemoteSide.members(CID).contains(ME));

        events.clear();
        // Joining the same channel again reports only the join success, with no new connection.
        vm.joinNonMultiRoom(CID, ME, IKtvLiveServiceExtend.VoiceType.YYVOICE, cb);
        assertEquals(Collections.singletonList("onJoinChannelSuccess:" + CID), events);

        // Joining a live room moves ME out of the previous channel into the new one, which is now
        // a multi room.
        joinLive("live2");
        assertFalse(RemoteSide.members(CID).contains(ME));
        assertTrue(RemoteSide.members("live2").contains(ME));
        assertTrue(vm.isInMultiRoom() && vm.isInRoom("live2"));

        // Exiting by the current channel id clears the in-room, join-success and multi-room states
        // and empties the channel.
        vm.exitChannel("live2");
        settle();
        assertFalse(vm.isInRoom() || vm.isJoinChannelSuccess() || vm.isInMultiRoom());
        assertTrue(RemoteSide.members("live2").isEmpty());
    }

    @Test
    public void publishesTheMic() {
        joinLive(CID);
        // Publishing with 1 adds ME to the channel's audio publishers. Disabling with 1 removes
        // ME, and isAudioPublishEnabled(1) turns false.
        vm.enablePublishAudio(1);
        settle();
        assertTrue(vm.isAudioPublishEnabled(1));
        assertTrue(RemoteSide.audioPublishers(CID).contains(ME));

        vm.disablePublishAudio(1);
        settle();
        assertFalse(vm.isAudioPublishEnabled(1));
        assertFalse(RemoteSide.audioPublishers(CID).contains(ME));
    }

    @Test
    public void playsBackgroundMusic() {
        String song = "/sdcard/music/song.mp3";
        // ShadowMediaPlayer is told the file lasts 200,000 ms, which getTotalPlayTimeMS reports
        // once mixing has started.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(200_000, 0));
        joinLive(CID);
        vm.startAudioMixing(song, null, null, true);
        settle();
        assertEquals(200_000, vm.getTotalPlayTimeMS());
        // 1000 ms of simulated time moves the play position forward. While paused, the same time
        // leaves it unchanged, and after resuming it moves again.
        idleFor(1000);
        long at = vm.getCurrentPlayerTimeMS();
        assertTrue(at > 0);

        vm.pauseAudioMixing();
        settle();
        idleFor(1000);
        assertEquals(at, vm.getCurrentPlayerTimeMS());
        vm.resumeAudioMixing(true);
        settle();
        idleFor(1000);
        assertTrue(vm.getCurrentPlayerTimeMS() > at);

        vm.stopAudioMixing();
        settle();
        // Stopping resets the total time to 0.
        assertEquals(0, vm.getTotalPlayTimeMS());
    }

    @Test
    public void mutesAndSubscribesRemoteAudio() {
        joinLive(CID);
        // OTHER publishes in this channel and 3003 in room2, which ME has not joined, so only
        // OTHER is heard at first.
        RemoteSide.publishAudio(CID, OTHER);
        RemoteSide.publishAudio("room2", 3003);
        assertTrue(RemoteSide.hears(ME, CID, OTHER));

        // Each of these steps flips whether ME hears OTHER: muting one uid, unmuting it by list,
        // muting all, then unmuting all audio and video for the channel.
        vm.muteRemoteAudioStream(OTHER, true);
        settle();
        assertFalse(RemoteSide.hears(ME, CID, OTHER));
        vm.muteRemoteAudioStream(Collections.singletonList(OTHER), false);
        settle();
        assertTrue(RemoteSide.hears(ME, CID, OTHER));
        vm.muteAllRemoteAudioStreams(true);
        settle();
        assertFalse(RemoteSide.hears(ME, CID, OTHER));
        vm.muteAllRemoteAudioAndVideoStreams(CID, false);
        settle();
        assertTrue(RemoteSide.hears(ME, CID, OTHER));

        // Subscribing to room2 with uid 3003 makes ME hear 3003 there without joining, and
        // unsubscribing the room stops it.
        vm.subscribeOtherRoomVoice("room2", Collections.singletonList(3003L), false);
        settle();
        assertTrue(RemoteSide.hears(ME, "room2", 3003));
        vm.unsubscribeOtherRoomVoice("room2");
        settle();
        assertFalse(RemoteSide.hears(ME, "room2", 3003));
    }

    @Test
    public void cachesAudio() {
        // Chunks are kept per channel and uid: {1,2} for ME, then 2000 ms later {3} for ME and {4}
        // for OTHER.
        vm.cacheAudioData(CID, ME, new byte[]{1, 2}, 1000);
        idleFor(2000);
        vm.cacheAudioData(CID, ME, new byte[]{3}, 1000);
        vm.cacheAudioData(CID, OTHER, new byte[]{4}, 1000);
        // Over the last 5000 ms, ME's chunks join in arrival order as {1,2,3}. Over 1500 ms only
        // {3} is left, because the first chunk is 2000 ms old.
        assertArrayEquals(new byte[]{1, 2, 3}, vm.getCachedUserAudio(CID, ME, 5000));
        assertArrayEquals(new byte[]{3}, vm.getCachedUserAudio(CID, ME, 1500));
        // The room holds cached audio for two users, and after clearAudioCache nothing is returned
        // for OTHER.
        assertEquals(2, vm.getRoomCachedAudio(CID, 5000).size());
        vm.clearAudioCache(CID);
        assertNull(vm.getCachedUserAudio(CID, OTHER, 5000));
    }

    @Test
    public void anchorGoesLiveWithItsCamera() {
        // Counts startPreview calls from the registered camera callback; the first live start must
        // make exactly one.
        int[] previews = {0};
        vm.registerCameraPreviewCallback(new ICameraPreviewCallback() {
            @Override
            public void startPreview() {
                previews[0]++;
            }
        });
        joinLive(CID);
        // A second live service joins CID as OTHER to observe ME's video, and its listener keeps
        // the size of each first remote frame.
        ILiveService remote = LiveComponentFactory.INSTANCE.createLiveService();
        remote.joinRoom(OTHER, String.valueOf(OTHER), CID, null, null, null, null, null);
        List<String> sizes = new ArrayList<>();
        remote.registerAbsThunderEventListener(new AbscThunderEventListener() {
            @Override
            public void onFirstRemoteVideoFrame(long uid, int width, int height) {
                sizes.add(width + "x" + height);
            }
        });
        // Starting live with code rate 0 previews the camera, marks ME as living and publishes
        // ME's video.
        vm.startLive(new FrameLayout(activity), true, 0, 1);
        settle();
        assertEquals(1, previews[0]);
        assertTrue(vm.isSelfLiving());
        assertTrue(RemoteSide.videoPublishers(CID).contains(ME));

        // Pausing removes ME from the video publishers and resuming puts ME back; stopping also
        // ends the living state.
        vm.pauseLive();
        settle();
        assertFalse(RemoteSide.videoPublishers(CID).contains(ME));
        vm.resumeLive();
        settle();
        assertTrue(RemoteSide.videoPublishers(CID).contains(ME));

        vm.stopLive();
        settle();
        assertFalse(vm.isSelfLiving());
        assertFalse(RemoteSide.videoPublishers(CID).contains(ME));

        // the code rate sets the encoder level
        vm.startLive(new FrameLayout(activity), true, 2, 1800);
        settle();
        // The first frame, from the start with rate 0, is 540x960. The last, from the restart with
        // rate 2, is 1080x1920.
        assertEquals("540x960", sizes.get(0));
        assertEquals("1080x1920", sizes.get(sizes.size() - 1));
    }

    @Test
    public void appliesVideoEffects() {
        VideoEffect effect = new VideoEffect();
        effect.stickerDirPath = "/effects/cat";
        effect.beautyParam = 0.5f;
        vm.updateVideoEffect(effect);
        settle();
        // VideoEffects holds what was applied: the sticker directory and the beauty value 0.5.
        assertEquals("/effects/cat", VideoEffects.INSTANCE.getEffect().sticker);
        assertEquals(0.5f, VideoEffects.INSTANCE.getBeauty(), 0f);

        // Results hold the success data or the fail code, in order of completion.
        List<Object> results = new ArrayList<>();
        ICommonCallback<Object> done = new ICommonCallback<Object>() {
            @Override
            public void onSuccess(Object data, Object... ext) {
                results.add(data);
            }

            @Override
            public void onFail(int errCode, String msg, Object... ext) {
                results.add(errCode);
            }
        };
        MaskInfo mask = new MaskInfo();
        mask.path = "/masks/fox";
        // A mask's path becomes the active sticker. useMask reports success with true, and
        // userArGift with the gift path.
        vm.useMask(mask, (ICommonCallback) done);
        settle();
        assertEquals("/masks/fox", VideoEffects.INSTANCE.getEffect().sticker);
        vm.userArGift("/gifts/rose", (ICommonCallback) done);
        settle();
        assertEquals(Arrays.asList(true, "/gifts/rose"), results);

        // deInitVideoEffect leaves no sticker set.
        vm.deInitVideoEffect();
        settle();
        EffectRender cleared = VideoEffects.INSTANCE.getEffect();
        assertNull(cleared.sticker);
    }

    @Test
    public void sendsAndReceivesMediaSideInfo() {
        joinLive(CID);
        ILiveService remote = LiveComponentFactory.INSTANCE.createLiveService();
        remote.joinRoom(OTHER, String.valueOf(OTHER), CID, null, null, null, null, null);
        List<String> got = new ArrayList<>();
        // Each side message begins with a 4-byte int key, read here with getInt, followed by the
        // payload; len - 4 is the payload size.
        remote.setMediaExtraInfoCallback((uid, data, len) -> got.add(uid + ":" + data.getInt() + ":" + (len - 4)));
        vm.startSendMediaExtraInfo(new MediaEntity(7, new byte[]{9, 9}));
        settle();
        // MediaEntity(7, {9,9}) arrives from ME as key 7 with 2 payload bytes and is sent again
        // after 1000 ms. After stopSendMediaExtraInfo(7), nothing more arrives.
        assertEquals(Collections.singletonList(ME + ":7:2"), got);
        idleFor(1000);
        assertEquals(2, got.size());
        vm.stopSendMediaExtraInfo(7);
        idleFor(2000);
        assertEquals(2, got.size());

        List<String> received = new ArrayList<>();
        OnRecvMediaExtraInfoListener listener = (uid, data) -> received.add(uid + ":" + Arrays.toString(data));
        // A receiver registered for key 8 gets OTHER's key-8 message with the key stripped,
        // leaving [5].
        vm.registerMediaExtraInfoReceiver(8, listener);
        settle();
        // Five bytes: the int 8 and one payload byte. flip sets the limit to those 5 bytes for
        // reading.
        ByteBuffer msg = ByteBuffer.allocate(5).putInt(8).put((byte) 5);
        msg.flip();
        remote.sendMediaExtraInfo(msg, 5);
        settle();
        assertEquals(Collections.singletonList(OTHER + ":[5]"), received);
        vm.unRegisterMediaExtraInfoReceiver(8, listener);
        settle();
        // rewind lets the same bytes be sent again, and after unregistering, the listener gets
        // nothing more.
        msg.rewind();
        remote.sendMediaExtraInfo(msg, 5);
        settle();
        assertEquals(1, received.size());

        // sendUserAppMsgData returns 0 while in the channel and -1 after leaving it.
        assertEquals(0, vm.sendUserAppMsgData(new byte[]{1}, ME, 0));
        vm.exitChannel(CID);
        settle();
        assertEquals(-1, vm.sendUserAppMsgData(new byte[]{1}, ME, 0));
    }

    @Test
    public void refusesOutsideARoom() {
        // With no room joined, the audio effect setters return -1, enabling audio publish has no
        // effect and the play position is 0.
        assertEquals(-1, vm.setReverbExParameter(new ReverbExParameter()));
        assertEquals(-1, vm.setEqGains(new int[]{1, 2, 3}));
        assertEquals(-1, vm.setCompressorParam(new CompressorParam()));
        assertEquals(-1, vm.setLimiterParam(new LimterParam()));
        vm.enablePublishAudio(1);
        settle();
        assertFalse(vm.isAudioPublishEnabled(1));
        assertEquals(0, vm.getCurrentPlayerTimeMS());

        // An empty channel id joins nothing and makes no callback.
        vm.joinLiveRoom(ME, "", cb, null, false, 0, false);
        settle();
        assertFalse(vm.isInRoom());
        assertTrue(events.isEmpty());

        vm.joinNonMultiRoom(CID, ME, IKtvLiveServiceExtend.VoiceType.YYVOICE, cb);
        settle();
        // Exiting a channel id other than the current one leaves ME in CID.
        vm.exitChannel("other");
        settle();
        assertTrue(vm.isInRoom(CID) && RemoteSide.members(CID).contains(ME));
        // music controls are refused outside a multi room
        String song = "/sdcard/music/a.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(100_000, 0));
        vm.startAudioMixing(song, null, null, true);
        settle();
        vm.stopAudioMixing();
        settle();
        // In the multi room of playsBackgroundMusic, stopping resets the total time to 0; here it
        // is still 100,000 ms after the stop.
        assertEquals(100_000, vm.getTotalPlayTimeMS());
    }
}
