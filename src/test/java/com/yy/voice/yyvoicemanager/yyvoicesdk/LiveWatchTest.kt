/*
 * Covers watching video through VoiceManager in four settings: an audience watching an anchor's
 * lines with rate changes and fail-over, link-mic watching of another room's anchor, linking by
 * role between audio and video, and multi-video seats. RemoteSide offers lines, publishes and
 * stops streams, and reports which line plays in a view and who hears whom. Callbacks land in two
 * lists as short strings checked after settle(): events from OnWatchStateListener and videos from
 * the registered video callback. drainTasks() runs only the voice task queue, so a watch request
 * can be handled before the main looper delivers RemoteSide's next change.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.thunder.livesdk.video.ThunderPlayerView
import com.yy.appbase.unifyconfig.config.MultiVideoLightItemData
import com.yy.hiyo.voice.base.bean.LinkMicRoleEnum
import com.yy.hiyo.voice.base.bean.MicInfo
import com.yy.hiyo.voice.base.bean.MicPlugInInfo
import com.yy.hiyo.voice.base.bean.UserSpeakStatus
import com.yy.hiyo.voice.base.bean.VideoPositionWrapper
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback
import com.yy.hiyo.voice.base.bean.event.VoiceCallBack
import com.yy.hiyo.voice.base.channelvoice.IKtvLiveServiceExtend
import com.yy.hiyo.voice.base.channelvoice.IMultiVideoEventHandler
import com.yy.hiyo.voice.base.channelvoice.MultiVideoConfig
import com.yy.hiyo.voice.base.channelvoice.OnVideoLayoutChangeListener
import com.yy.hiyo.voice.base.channelvoice.OnWatchStateListener
import com.yy.voice.VoiceTestBase
import com.yy.voice.yyvoicemanager.TaskDispatcher
import com.yy.voice.yyvoicemanager.VoiceManager
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.views.LoadingView
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import tv.athena.live.standin.RemoteSide

class LiveWatchTest : VoiceTestBase() {
    /**
     * Watch-state callbacks as "start", "play", "size", "end" and "error" strings, in arrival
     * order.
     */
    private val events = ArrayList<String>()
    /**
     * Video callback reports as "<uid> <width>x<height>".
     */
    private val videos = ArrayList<String>()
    /**
     * A getter, so each use fetches the registered service again.
     */
    private val vm get() = service(IKtvLiveServiceExtend::class.java) as VoiceManager

    /**
     * Passed where a watch call takes a code-rate callback. Its methods do nothing, and none of
     * its events are checked.
     */
    private val rates = object : OnNoMatchCodeRateCallback {
        override fun onNoMatchCodeRate() {}
        override fun onChangeCodeRateSuccess() {}
        override fun codeRadeChangeInfo(info: String) {}
        override fun onNoCodeRate() {}
        override fun beforeChangeCodeRate() {}
    }

    private val watchState = object : OnWatchStateListener {
        override fun onError(code: Int, msg: String) { events += "error $code" }
        override fun onVideoSizeChanged(uid: String, width: Int, height: Int, rotation: Int) { events += "size $uid ${width}x$height" }
        override fun onVideoStart(sid: String, anchorUid: Long) { events += "start $sid $anchorUid" }
        override fun onVideoPlay(uid: String, width: Int, height: Int) { events += "play $uid ${width}x$height" }
        override fun onVideoEnd(uid: String, anchorUid: Long) { events += "end $uid $anchorUid" }
    }

    /**
     * Its methods do nothing; the outcome of a join is checked through RemoteSide.
     */
    private val voice = object : VoiceCallBack {
        override fun onChannelConnectSuccess() {}
        override fun onChanelConnectCanceled() {}
        override fun onChannelLost() {}
        override fun onChannelReconnect() {}
        override fun onVoiceReconnect() {}
        override fun onFirstBestSpeaker(uid: Long) {}
        override fun onDataInit(isSuccess: Boolean) {}
        override fun onMicJoin(isSuccess: Boolean) {}
        override fun onMicPlugInChange(list: MutableList<MicPlugInInfo>?) {}
        override fun onUserMute(muteList: MutableList<Long>?, unMuteList: MutableList<Long>?) {}
        override fun onUserSpeak(list: MutableList<UserSpeakStatus>?) {}
        override fun onCreateChatToken(token: String?) {}
    }

    private fun join(cid: String, uid: Long) {
        signIn(uid)
        vm.joinNonMultiRoom(cid, uid, IKtvLiveServiceExtend.VoiceType.YYVOICE, voice)
        settle()
        // The video callback is registered after the join has settled, ready for the watch that
        // follows.
        vm.registerVideoCallback { uid, w, h, _ -> videos += "$uid ${w}x$h" }
    }

    /**
     * The stream definition RemoteSide sees playing in the view, or null when no line plays there.
     */
    private fun playing(view: ViewGroup) = RemoteSide.playingLine(view)?.streamDefinition

    /**
     * Looks only at direct children for a SurfaceView.
     */
    private fun hasVideo(view: ViewGroup) = (0 until view.childCount).any { view.getChildAt(it) is SurfaceView }

    /**
     * Counts LoadingView covers in the whole view tree, recursing into each ViewGroup.
     */
    private fun loading(v: View): Int = (if (v is LoadingView) 1 else 0) +
        ((v as? ViewGroup)?.let { g -> (0 until g.childCount).sumOf { loading(g.getChildAt(it)) } } ?: 0)

    /** Runs what is queued on the voice task thread, leaving the main looper alone. */
    private fun drainTasks() {
        val done = CountDownLatch(1)
        TaskDispatcher.post { done.countDown() }
        // The 5-second bound makes a stalled queue fail the test instead of hanging it.
        assertTrue(done.await(5, TimeUnit.SECONDS))
    }

    @Test
    fun audienceWatchPlaysTheAskedLineSwitchesRateAndStops() {
        RemoteSide.offerLines("r1", 100, "ld", "sd", "hd")
        join("r1", 200)
        vm.listenLineStreamInfos()
        val view = ThunderPlayerView(activity)
        // Asking for sd among ld, sd and hd plays sd in the view.
        vm.startWatchLive(view, 100, "sd", rates)
        settle()
        assertEquals("sd", playing(view))
        // Hiding video stops the line in the view and showing it starts sd again. The video
        // callback reports anchor 100 at 540x960.
        vm.changeShowVideo(false)
        settle()
        assertNull(playing(view))
        vm.changeShowVideo(true)
        settle()
        assertEquals("sd", playing(view))
        assertTrue(videos.toString(), videos.contains("100 540x960"))

        // Changing the rate switches the view to the ld line.
        vm.changeWatchLiveCodeRate("ld", rates)
        settle()
        assertEquals("ld", playing(view))

        // Stopping clears the line and removes the SurfaceView.
        vm.stopWatchLive("r1", 100)
        settle()
        assertNull(playing(view))
        assertFalse(hasVideo(view))
    }

    @Test
    fun audienceWatchFailsOverToAnotherLineThenToTheSourceStream() {
        // The asked line ends after it was recommended: the player fails and the last untried line plays.
        RemoteSide.offerLines("r1", 100, "ld", "sd", "hd")
        join("r1", 200)
        // The anchor's source stream is published here, ready for the later fall-back.
        RemoteSide.publishVideo("r1", 100)
        val view = ThunderPlayerView(activity)
        vm.startWatchLive(view, 100, "sd", rates)
        // The watch request is handled on the task queue before the main looper delivers the
        // line's end.
        drainTasks()
        RemoteSide.endLines("r1", "sd")
        settle()
        assertEquals("hd", playing(view))

        // The only line fails the same way: -4, and the owner's source (thunder) stream plays in the view.
        vm.stopWatchLive("r1", 100)
        RemoteSide.offerLines("r1", 100, "sd")
        RemoteSide.endLines("r1", "ld", "hd")
        settle()
        // Cleared so that only the fall-back's video report is checked.
        videos.clear()
        vm.startWatchLive(view, 100, "sd", rates)
        drainTasks()
        // With no line names given, every remaining line ends, so sd stops and no line plays.
        RemoteSide.endLines("r1")
        settle()
        assertNull(playing(view))
        assertTrue(hasVideo(view))
        assertTrue(videos.toString(), videos.contains("100 540x960"))
    }

    @Test
    fun linkMicWatchesTheOtherAnchorAndRejectsBadInput() {
        join("r1", 200)
        RemoteSide.publishVideo("r2", 300, 540, 960)
        val container = ThunderPlayerView(activity)
        // Watching anchor 300 in r2 reports start, play and size, the last two at 540x960, and
        // adds a SurfaceView to the container.
        vm.watchOtherAnchorVideo("r2", 300L, container, true, true, watchState)
        settle()
        assertEquals(listOf("start r2 300", "play 300 540x960", "size 300 540x960"), events)
        assertTrue(hasVideo(container))

        // When the anchor stops, the end event carries 300 both as uid and as anchor uid.
        RemoteSide.stopVideo("r2", 300)
        settle()
        assertEquals("end 300 300", events.last())

        // Unwatched: the stop is reported, and the anchor's video no longer reaches the listener.
        RemoteSide.publishVideo("r2", 300)
        settle()
        vm.unWatchOtherAnchorVideo("r2", 300L, true)
        settle()
        assertEquals("end 300 300", events.last())
        events.clear()
        RemoteSide.stopVideo("r2", 300)
        RemoteSide.publishVideo("r2", 300)
        settle()
        // Stopping and publishing again after the unwatch adds no events.
        assertEquals(listOf<String>(), events)

        events.clear()
        // An empty room id, a zero uid and a null container are each refused with error -1.
        vm.watchOtherAnchorVideo("", 300L, container, true, true, watchState)
        vm.watchOtherAnchorVideo("r2", 0L, container, true, true, watchState)
        vm.watchOtherAnchorVideo("r2", 300L, null, true, true, watchState)
        settle()
        assertEquals(listOf("error -1", "error -1", "error -1"), events)
    }

    @Test
    fun linkMicByRoleSwitchesBetweenVideoAndAudio() {
        join("r1", 200)
        RemoteSide.publishAudio("r2", 300)
        RemoteSide.publishVideo("r2", 300)
        val view = ThunderPlayerView(activity)
        // An audio link first, then a switch to video in the same role: the view gets a
        // SurfaceView and a start event.
        vm.startLinkAudio(LinkMicRoleEnum.Anchor, "r2", 300L)
        vm.linkSwitchToVideo(LinkMicRoleEnum.Anchor, "r2", 300L, view, watchState)
        settle()
        assertTrue(hasVideo(view))
        assertTrue(events.toString(), events.contains("start r2 300"))

        // Switching back to audio ends the video.
        vm.linkSwitchToAudio(LinkMicRoleEnum.Anchor, "r2", 300L)
        settle()
        assertEquals("end 300 300", events.last())

        events.clear()
        // A direct video link reports play at 540x960.
        vm.startLinkVideo(LinkMicRoleEnum.Anchor, "r2", 300L, view, watchState)
        settle()
        assertTrue(events.toString(), events.contains("play 300 540x960"))

        // Hanging up ends the video and stops user 200 hearing 300 in r2.
        vm.hangupLinkMic(LinkMicRoleEnum.Anchor, "r2", 300L)
        settle()
        assertEquals("end 300 300", events.last())
        assertFalse(RemoteSide.hears(200, "r2", 300))

        // Linking again with the same partner hears them again.
        vm.startLinkAudio(LinkMicRoleEnum.Anchor, "r2", 300L)
        settle()
        assertTrue(RemoteSide.hears(200, "r2", 300))
    }

    @Test
    fun multiVideoSeatsShowRemoteAndOwnVideoAndStop() {
        signIn(200)
        vm.joinLiveRoom(200, "m1", voice, null, true, 0, false)
        settle()
        vm.registerVideoCallback { uid, w, h, _ -> videos += "$uid ${w}x$h" }
        RemoteSide.publishVideo("m1", 300)
        val container = FrameLayout(activity)
        // The container is set as the activity's content view, so it is attached to a window.
        activity.setContentView(container)
        val mic = FrameLayout(activity)
        vm.initMultipleVideoContainer(container, null, object : IMultiVideoEventHandler {
            override fun getOwnerUid() = 300L
        }, mic, MultiVideoConfig(false, true))
        val layouts = ArrayList<List<VideoPositionWrapper>>()
        vm.registerMultiVideoLayoutChangeListener(OnVideoLayoutChangeListener { layouts += ArrayList(it) }, false)
        // Seats for 300, 200 and 400 give a layout in that order, and 300's video is reported.
        // User 200, who is signed in, starts publishing its own video.
        vm.updateMultipleVideo(arrayListOf(MicInfo(300, 1, 0), MicInfo(200, 1, 1), MicInfo(400, 2, 2)))
        settle()

        assertEquals(listOf(300L, 200L, 400L), layouts.last().map { it.uid })
        assertTrue(videos.toString(), videos.contains("300 540x960"))
        assertTrue(RemoteSide.videoPublishers("m1").contains(200L))
        val watch = vm.getMultiLiveWatchView()!!
        assertTrue(hasVideo(watch))
        assertNotNull(vm.getMultiVideoMicView())

        // A seat whose video has not come yet shows a loading cover until it plays.
        vm.updateMultipleVideo(arrayListOf(MicInfo(300, 1, 0), MicInfo(200, 1, 1), MicInfo(400, 2, 2), MicInfo(500, 1, 3)))
        settle()
        assertEquals(1, loading(container))
        RemoteSide.publishVideo("m1", 500)
        settle()
        assertEquals(0, loading(container))
        // A light item without a resource shows nothing.
        vm.showLightEffectView(MultiVideoLightItemData())
        settle()

        // Stopping unpublishes user 200's video and leaves the watch view without a surface.
        vm.stopMultiVideo()
        settle()
        assertFalse(RemoteSide.videoPublishers("m1").contains(200L))
        assertFalse(hasVideo(watch))
    }

    @Test
    fun stoppedLinesFailOverLinkAudioStaysAndMultiVideoAudienceWatchesTheMix() {
        // The watched line stops: the next untried line plays; when every line stops, the source stream does.
        RemoteSide.offerLines("k1", 100, "ld", "sd")
        join("k1", 200)
        RemoteSide.publishVideo("k1", 100)
        val view = ThunderPlayerView(activity)
        vm.startWatchLive(view, 100, "sd", rates)
        settle()
        // With sd ended, the only other line, ld, plays.
        RemoteSide.endLines("k1", "sd")
        settle()
        assertEquals("ld", playing(view))
        // A fresh watch of the last line (no switch pending): when it stops, -4 falls back to the source.
        vm.startWatchLive(view, 100, "ld", rates)
        settle()
        // Cleared so that the check below sees only the fall-back's report.
        videos.clear()
        RemoteSide.endLines("k1")
        settle()
        assertNull(playing(view))
        // Ending every line leaves no line playing and reports the source stream once, at 540x960.
        assertEquals(listOf("100 540x960"), videos)
        vm.stopWatchLive("k1", 100)

        // A link switched to audio: the partner's video ends, the partner is still heard.
        RemoteSide.publishAudio("pk-77", 7707)
        RemoteSide.publishVideo("pk-77", 7707)
        // Linking audio, then video, then switching to audio: the video ends while user 200 still
        // hears 7707.
        vm.startLinkAudio(LinkMicRoleEnum.Anchor, "pk-77", 7707L)
        vm.startLinkVideo(LinkMicRoleEnum.Anchor, "pk-77", 7707L, ThunderPlayerView(activity), watchState)
        settle()
        vm.linkSwitchToAudio(LinkMicRoleEnum.Anchor, "pk-77", 7707L)
        settle()
        assertEquals("end 7707 7707", events.last())
        assertTrue(RemoteSide.hears(200, "pk-77", 7707))

        // Multi-video: the room's watcher is kept, so after the first (anchor) update a new init of a user
        // not on a mic takes the audience path: the mixed CDN stream plays and reports its layout.
        vm.joinLiveRoom(200, "mv-9", voice, null, true, 0, false)
        RemoteSide.publishVideo("mv-9", 300)
        RemoteSide.publishVideo("mv-9", 400)
        // Only 300 offers a line, hd, which the audience path must play.
        RemoteSide.offerLines("mv-9", 300, "hd")
        val container = FrameLayout(activity)
        activity.setContentView(container)
        val owner = object : IMultiVideoEventHandler { override fun getOwnerUid() = 300L }
        vm.initMultipleVideoContainer(container, null, owner, null, MultiVideoConfig(false, true))
        vm.updateMultipleVideo(arrayListOf(MicInfo(300, 1, 0), MicInfo(400, 1, 1)))
        settle()
        // A second init on the same container, made after the first update has settled.
        vm.initMultipleVideoContainer(container, null, owner, null, MultiVideoConfig(false, true))
        val layouts = ArrayList<List<VideoPositionWrapper>>()
        vm.registerMultiVideoLayoutChangeListener(OnVideoLayoutChangeListener { layouts += ArrayList(it) }, false)
        videos.clear()
        // User 200 holds no seat, so the watch view plays hd and the video callback reports only
        // 300, at 720x1280.
        vm.updateMultipleVideo(arrayListOf(MicInfo(300, 1, 0), MicInfo(400, 1, 1), MicInfo(500, 2, 2)))
        settle()
        assertEquals("hd", playing(vm.getMultiLiveWatchView()!!))
        assertEquals(listOf("300 720x1280"), videos)
        // Of the layout entries of type 1, only 300 and 400 remain, in seat order.
        assertEquals(listOf(300L, 400L), layouts.last().filter { it.type == 1 }.map { it.uid })
    }
}
