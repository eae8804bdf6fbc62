/*
 * Drives the media room service against RemoteSide, which plays the far side: room members, CDN
 * lines per anchor and definition, published video, and server requests and answers. Each test
 * signs a uid in, creates or joins rooms through the service and changes what RemoteSide offers.
 * It then settles the looper and the task thread and checks the streams, the line a view plays and
 * the callbacks heard. Control, rates and the per-test listeners all write to the one events list,
 * so tests assert on its order and content.
 */
package com.yy.voice.mediav1impl

import android.view.ViewGroup
import android.app.ActivityManager
import android.content.Context
import com.thunder.livesdk.video.ThunderPlayerView
import com.yy.appbase.callback.ICommonCallback
import com.yy.base.memoryrecycle.views.YYFrameLayout
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback
import com.yy.hiyo.voice.base.channelvoice.OnWatchStateListener
import com.yy.hiyo.voice.base.mediav1.bean.CdnStreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.IMediaRoom
import com.yy.hiyo.voice.base.mediav1.bean.JoinRoomData
import com.yy.hiyo.voice.base.mediav1.bean.MediaRoomType
import com.yy.hiyo.voice.base.mediav1.bean.StreamHolder
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.StreamType
import com.yy.hiyo.voice.base.mediav1.bean.ThunderVideoStreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.VideoLoadInfo
import com.yy.hiyo.voice.base.mediav1.callback.IStreamStatusListener
import com.yy.hiyo.voice.base.mediav1.callback.IWatchVideoCallback
import com.yy.hiyo.voice.base.mediav1.protocal.OnVideoPlayListener
import com.yy.hiyo.voice.base.mediav1.protocal.OnVideoSizeChangeListener
import com.yy.hiyo.voice.base.mediav1.protocal.OnWatchVideoFailCallback
import com.yy.hiyo.voice.base.mediav1.service.IMediaRoomService
import com.yy.voice.VoiceTestBase
import com.yy.voice.mediav1impl.room.VoiceRoomImpl
import com.yy.voice.yyvoicemanager.yyvoicesdk.AudioStreamControl
import net.ihago.room.api.rrec.GetLiveRoomMiddleInfosReq
import net.ihago.room.api.rrec.GetLiveRoomMiddleInfosRes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import tv.athena.live.standin.Media
import tv.athena.live.standin.RemoteSide

class MediaRoomServiceTest : VoiceTestBase() {
    /**
     * Holds one entry per callback, in arrival order.
     */
    private val events = ArrayList<String>()

    /** The caller's sink of a watch: records what reaches it. */
    private inner class Control : AudioStreamControl {
        // Both play callbacks log the same text, so a check sees only the uid and whether a CDN
        // line or the source stream played. For example, the sd line gives play 401 cdn:true.
        override fun onVideoPlay(uid: String, width: Int, height: Int, elapsed: Int, isCdn: Boolean) { events += "play $uid cdn:$isCdn" }
        override fun onRemoteVideoPlay(uid: String, width: Int, height: Int, elapsed: Int, isCdn: Boolean) { events += "play $uid cdn:$isCdn" }
        override fun onVideoSizeChanged(uid: String, width: Int, height: Int, rotation: Int) { events += "size $uid ${width}x$height" }
        override fun onStreamOpen(uid: String, open: Boolean) { events += "open $uid" }
    }

    /**
     * Only success and no match are logged, and the rate test filters the log down to those two.
     */
    private val rates = object : OnNoMatchCodeRateCallback {
        override fun onNoMatchCodeRate() { events += "noMatch" }
        override fun onChangeCodeRateSuccess() { events += "changed" }
        override fun codeRadeChangeInfo(info: String) {}
        override fun onNoCodeRate() {}
        override fun beforeChangeCodeRate() {}
    }

    /**
     * This is a getter, so each use looks the service up again. The cast fails if another
     * implementation is registered.
     */
    private val svc get() = service(IMediaRoomService::class.java) as MediaRoomService

    /**
     * When the cid already has a room, the registered room comes back, so a second call gives the
     * same object.
     */
    private fun room(cid: String): IMediaRoom = svc.createMediaRoom(cid, MediaRoomType.VoiceRoom, activity)

    /** Signs uid in, joins a room of cid and lets the join settle. */
    private fun joined(uid: Long, cid: String): IMediaRoom {
        // The sign-in comes first so that the join runs as uid. The settle lets the membership
        // reach RemoteSide before the caller checks it.
        signIn(uid)
        return room(cid).also { it.join(Control()); settle() }
    }

    private fun line(view: ViewGroup) = RemoteSide.playingLine(view)?.streamDefinition

    /** Callers give a player view as the container. */
    private fun view() = ThunderPlayerView(activity).also { activity.addContentView(it, ViewGroup.LayoutParams(100, 100)) }

    @Test
    fun registryKeepsOneRoomPerCid() {
        // r1 is joined, while r2 and r3 are only created. destroyRoom drops r1 from the registry
        // and, after a settle, takes uid 100 out of its members.
        val a = joined(100, "r1")
        assertSame(a, room("r1"))
        assertSame(a, svc.getRoom("r1"))
        assertNotSame(a, room("r2"))
        room("r3")
        assertTrue(100L in RemoteSide.members("r1"))
        svc.destroyRoom("r1")
        settle()
        assertNull(svc.getRoom("r1"))
        assertFalse(100L in RemoteSide.members("r1"))
        svc.destroyRoomExcept(listOf("r2"))
        assertNotNull(svc.getRoom("r2"))
        assertNull(svc.getRoom("r3"))
    }

    @Test
    fun preInitsLivePlatformOncePerUid() {
        svc
        signIn(201)
        val first = Media.config!!
        assertEquals("201", first.serviceSDKConfig!!.loginUid)
        // Signing in the same uid again, and then uid 0, must leave the first config object in
        // place. Only a new uid such as 202 builds another.
        signIn(201)
        signIn(0)
        assertSame(first, Media.config)
        signIn(202)
        assertEquals("202", Media.config!!.serviceSDKConfig!!.loginUid)
    }

    @Test
    fun joinDiscoversStreams() {
        val room = joined(300, "j3")
        assertTrue(300L in RemoteSide.members("j3"))
        room.streamManager!!.addStreamListener(object : IStreamStatusListener {
            override fun onStreamArrive(holder: StreamHolder, added: List<StreamInfo>, type: StreamType) { events += "arrive $type ${added.map { it.uid }}" }
            override fun onNoStream(holder: StreamHolder, type: StreamType) { events += "none $type" }
            override fun onStreamLeave(holder: StreamHolder, removed: List<StreamInfo>, type: StreamType) { events += "leave $type ${removed.map { it.uid }}" }
        })
        // Two definitions of one anchor give two CDN entries in offer order, sd then hd, and a
        // single arrive event that lists 301 twice.
        RemoteSide.offerLines("j3", 301, "sd", "hd")
        RemoteSide.publishVideo("j3", 302)
        settle()
        val streams = room.streamManager!!.streamHolder.streams
        assertEquals(listOf("sd", "hd"), streams.filterIsInstance<CdnStreamInfo>().filter { it.uid == "301" }.map { it.codeRate })
        assertTrue(streams.any { it is ThunderVideoStreamInfo && it.uid == "302" })
        // Ending every line reports no CDN stream rather than a leave. The video publisher leaving
        // reports a leave with its uid.
        RemoteSide.endLines("j3")
        RemoteSide.leave("j3", 302)
        settle()
        assertEquals(listOf("arrive STREAM_TYPE_CDN_AV [301, 301]", "arrive STREAM_TYPE_THUNDER_VIDEO [302]",
            "none STREAM_TYPE_CDN_AV", "leave STREAM_TYPE_THUNDER_VIDEO [302]"), events)
        // streams was read before the lines ended, so this check relies on it showing the holder's
        // current content.
        assertTrue(streams.isEmpty())
        room.leave()
        settle()
        assertFalse(300L in RemoteSide.members("j3"))
    }

    @Test
    fun watchesAnchorVideoAndFallsBackOnFailure() {
        val room = joined(400, "j4")
        room.watcherManager!!.registerOnVideoPlayListener(OnVideoPlayListener { events += "listener play ${it.uid}" })
        room.watcherManager!!.registerOnVideoSizeChangeListener(OnVideoSizeChangeListener { uid, w, h, _ -> events += "listener size $uid ${w}x$h" }, false)
        room.setOnWatchStateListener(object : OnWatchStateListener {
            override fun onAudienceWatch(success: Boolean, code: Int) { events += "watch $success $code" }
        })
        // Uid 401 has sd and hd lines and a published video, so a watch on a CDN line has the
        // source stream to fall back on.
        RemoteSide.offerLines("j4", 401, "sd", "hd")
        RemoteSide.publishVideo("j4", 401)
        settle()
        val v = view()
        // Asking for sd gets the sd line. The Control and the registered listeners each hear the
        // play and the 540x960 size.
        room.startWatchVideo(401, "sd", v, rates)
        settle()
        assertEquals("sd", line(v))
        assertTrue(events.containsAll(listOf("play 401 cdn:true", "size 401 540x960", "listener play 401", "listener size 401 540x960")))
        room.stopWatchLive(401)
        settle()
        assertNull(line(v))

        // The watched hd line ends: the watch fails over to the anchor's source stream; the retired control hears no more.
        room.startWatchVideo(401, "hd", v, rates)
        settle()
        events.clear()
        room.watcherManager!!.registerOnWatchVideoFailCallback(OnWatchVideoFailCallback { _, reason, _ -> events += "fail $reason" })
        RemoteSide.endLines("j4", "hd")
        settle()
        // Ending hd sends PLAY_ERROR to the fail callback and -3 to the watch state listener. The
        // fallback play shows only as listener play 401, so play 401 cdn:false must be absent.
        assertTrue(events.toString(), events.containsAll(listOf("fail PLAY_ERROR", "watch false -3", "listener play 401")))
        assertFalse(events.contains("play 401 cdn:false"))
        assertTrue(room.isAudienceWatchSourceLive)
    }

    @Test
    fun changesCodeRateAndSwitchesToSource() {
        val room = joined(500, "j5")
        // Only sd is offered, so the request for hd plays sd at first. It moves to hd once that
        // line is offered.
        RemoteSide.offerLines("j5", 501, "sd")
        settle()
        val v = view()
        room.startWatchVideo(501, "hd", v, rates)
        settle()
        assertEquals("sd", line(v))
        RemoteSide.offerLines("j5", 501, "hd")
        settle()
        assertEquals("hd", line(v))
        // sd exists and logs changed. fhd is never offered, so it logs noMatch and the view stays
        // on sd.
        room.changeCodeRate("sd", rates)
        settle()
        room.changeCodeRate("fhd", rates)
        settle()
        assertEquals("sd", line(v))
        assertEquals(listOf("changed", "noMatch"), events.filter { it == "changed" || it == "noMatch" })

        val answers = ArrayList<String>()
        val check = object : ICommonCallback<Boolean> {
            override fun onSuccess(data: Boolean?, vararg ext: Any?) { answers += "ok $data" }
            override fun onFail(code: Int, msg: String?, vararg ext: Any?) { answers += "fail $code" }
        }
        // This check runs while the sd CDN line plays, and it answers ok true.
        room.audienceCheckWatchLinkValid("j5", 501, null, null, check)
        RemoteSide.publishVideo("j5", 501)
        settle()
        // With 501 now publishing video, switching to the broadcast leaves the CDN line and plays
        // the source stream, which the Control hears as play 501 cdn:false.
        room.switchBroadcast()
        settle()
        assertNull(line(v))
        assertTrue(room.isAudienceWatchSourceLive)
        assertTrue(events.contains("play 501 cdn:false"))
        // Against the source stream the same check fails with -3. No settle follows, so that
        // answer must come back within the call.
        room.audienceCheckWatchLinkValid("j5", 501, null, null, check)
        assertEquals(listOf("ok true", "fail -3"), answers)
    }

    @Test
    fun endedLineLeavesAndEndsItsWatchOfficialRoomOpensOnCdn() {
        // An ended line leaves the room; the watch on it ends, with no other stream to fail over to.
        val room = joined(1300, "mr-j3")
        room.streamManager!!.addStreamListener(object : IStreamStatusListener {
            override fun onStreamArrive(holder: StreamHolder, added: List<StreamInfo>, type: StreamType) {}
            override fun onNoStream(holder: StreamHolder, type: StreamType) {}
            override fun onStreamLeave(holder: StreamHolder, removed: List<StreamInfo>, type: StreamType) { events += "leave $type ${removed.map { it.codeRate }}" }
        })
        // Uid 31050 has two lines and no published video, so there is no source stream to fail
        // over to.
        RemoteSide.offerLines("mr-j3", 31050, "sd", "hd")
        settle()
        room.startWatchVideo(31050, "sd", view(), rates)
        // Ending the unwatched hd line removes only that entry, and sd keeps playing. Ending sd as
        // well stops the playback.
        RemoteSide.endLines("mr-j3", "hd")
        settle()
        assertTrue(events.contains("leave STREAM_TYPE_CDN_AV [hd]"))
        assertEquals(listOf("sd"), room.streamManager!!.streamHolder.streams.map { it.codeRate })
        assertTrue(room.isPlayingVideo)
        RemoteSide.endLines("mr-j3", "sd")
        settle()
        assertFalse(room.isPlayingVideo)

        // Official (as the app server says) rooms open the watched anchor's stream as soon as its CDN line comes.
        RemoteSide.setOfficial("o13", true)
        settle()
        val official = joined(1300, "o13")
        // The watch is asked for before uid 1313 has any line. Offering sd afterwards opens it,
        // which is logged as open 1313.
        official.startWatchVideo(1313, "sd", view(), rates)
        RemoteSide.offerLines("o13", 1313, "sd")
        settle()
        assertTrue(events.contains("open 1313"))
    }

    @Test
    fun waitingWatchStartsOnArrivalUnlessStopped() {
        // No CDN at entry: the watch waits for the anchor's source stream.
        val room = joined(1000, "p1")
        // Video mode is on and 1001 has no line or published video, so the watch waits and logs
        // nothing.
        room.bizChangeToVideoMode(true)
        room.startWatchVideo(1001, "sd", view(), rates)
        settle()
        assertTrue(events.isEmpty())
        RemoteSide.publishVideo("p1", 1001)
        settle()
        assertTrue(events.contains("play 1001 cdn:false"))

        // The watch is stopped before any settle, so when 1002 publishes afterwards the stopped
        // watch must not start.
        room.startWatchVideo(1002, "sd", view(), rates)
        room.stopWatchLive(1002)
        RemoteSide.publishVideo("p1", 1002)
        // Watching the source: no rate to change to.
        room.changeCodeRate("sd", rates)
        settle()
        assertFalse(events.contains("play 1002 cdn:false"))
        assertEquals("noMatch", events.last())
    }

    @Test
    fun prefetchesIntoPreviewView() {
        signIn(600)
        // Prefetch is off on phones with less than 2 GB.
        val am = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // 4L shl 30 is 4,294,967,296 bytes, or 4 GB, which is above the 2 GB bar.
        shadowOf(am).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 4L shl 30 })
        // The line is offered before the room exists, and the room is never joined. The cast to
        // VoiceRoomImpl reaches prefetchVideo, which is given RemoteSide's middle info for j6.
        RemoteSide.offerLines("j6", 601, "sd")
        val room = room("j6") as VoiceRoomImpl
        room.prefetchVideo(RemoteSide.middleInfo("j6"))
        settle()
        // The preview view plays sd and has a parent. setPreviewTotalShow widens it to
        // MATCH_PARENT, and stopping the prefetch ends its line and detaches it.
        val preview = room.watcherManager!!.preVideoView!!
        assertEquals("sd", line(preview))
        assertNotNull(preview.parent)
        room.setPreviewTotalShow()
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, preview.layoutParams.width)
        room.stopPrefetchVideo()
        settle()
        assertNull(line(preview))
        assertNull(preview.parent)
    }

    @Test
    fun loadsExternalPreview() {
        signIn(700)
        RemoteSide.offerLines("j7", 701, "sd")
        // The callback is set on the service before loading, so it hears play and size for the j7
        // line.
        svc.setExtVideoCallback(object : IWatchVideoCallback {
            override fun onVideoPlay(info: VideoLoadInfo) { events += "play ${info.cid}" }
            override fun onSizeChange(info: VideoLoadInfo, width: Int, height: Int) { events += "size ${width}x$height" }
            override fun onPlayError(info: VideoLoadInfo, code: Int, msg: String?) { events += "error ${info.cid} $code" }
        })
        val v = YYFrameLayout(activity)
        val info = VideoLoadInfo("j7", RemoteSide.middleInfo("j7"))
        svc.loadExtVideo(info, v)
        settle()
        assertEquals("sd", line(v))
        assertEquals(listOf("play j7", "size 540x960"), events)
        svc.stopLoadExtVideo(info)
        settle()
        assertNull(line(v))

        events.clear()
        // Two malformed infos each fail with their own code, -1 for e1 and -2 for e2. No room is
        // registered for e1.
        svc.loadExtVideo(VideoLoadInfo("e1", ""), v)
        svc.loadExtVideo(VideoLoadInfo("e2", "[]"), v)
        settle()
        assertEquals(listOf("error e1 -1", "error e2 -2"), events)
        assertNull(svc.getRoom("e1"))
    }

    @Test
    fun cachesRoomMiddleInfos() {
        val sizes = ArrayList<Int>()
        var evict = false
        // The fake server logs each request's cid count and leaves c7 out of every answer. Once
        // evict is set, it gives each cid another value.
        RemoteSide.onRequest(GetLiveRoomMiddleInfosReq::class.java) { req ->
            sizes += req.cids.size
            GetLiveRoomMiddleInfosRes(HashMap(req.cids.filter { it != "c7" }.associateWith { if (evict) "" else "info-$it" }))
        }
        val cids = (1..120).map { "c$it" }
        svc.preloadRoomMiddleInfos(cids)
        settle()
        // The 120 cids go out as 50, 50 and 20, so one request carries at most 50 of them.
        assertEquals(listOf(50, 50, 20), sizes)
        assertEquals("info-c120", svc.getRoomMiddleInfo("c120"))
        assertNull(svc.getRoomMiddleInfo("c7"))
        evict = true
        // Refreshing c1 after evict replaces its entry, so c1 reads null while c2 keeps info-c2.
        // The empty list sends no request, which leaves a single new size of 1.
        svc.preloadRoomMiddleInfos(listOf("c1"))
        svc.preloadRoomMiddleInfos(emptyList())
        settle()
        assertEquals(listOf(50, 50, 20, 1), sizes)
        assertNull(svc.getRoomMiddleInfo("c1"))
        assertEquals("info-c2", svc.getRoomMiddleInfo("c2"))
    }

    @Test
    fun carriesVoiceAcrossRooms() {
        val room = joined(900, "j9")
        val audio = room.liveService.audioLiveService
        // The probes below expect -1 for uid 0 and for the unsubscribed 91, and 0 for 92.
        room.voiceManager.subscribeOtherRoomVoice("o9", listOf(0L, -5L, 91L, 91L, 92L), false)
        room.voiceManager.unsubscribeOtherRoomVoice("o9", listOf(91L))
        assertEquals(listOf(-1, -1, 0), listOf("0", "91", "92").map { audio.removeSubscribe("o9", it) })

        val game = (room as VoiceRoomImpl).getGameVoiceRoomHandler()!!
        // This is a temporary join of g9 through the game handler. Its callback logs joined g9,
        // and uid 900 appears among g9's members.
        game.tempJoinRoom(JoinRoomData("g9", "token"), object : ICommonCallback<JoinRoomData> {
            override fun onSuccess(data: JoinRoomData?, vararg ext: Any?) { events += "joined ${data?.cid}" }
            override fun onFail(code: Int, msg: String?, vararg ext: Any?) { events += "join fail" }
        })
        settle()
        assertTrue(900L in RemoteSide.members("g9"))
        game.startPublishVoice("g9")
        settle()
        assertTrue(900L in RemoteSide.audioPublishers("g9"))
        // Stopping the publish takes 900 out of g9's publishers. Of the new subscriptions, 93
        // probes 0 and the unsubscribed 94 probes -1.
        game.stopPublishVoice("g9")
        game.subscribeLiveRoom("o9", listOf(93L, 94L, 95L))
        game.unSubscribeLiveRoom("o9", listOf(94L))
        settle()
        assertFalse(900L in RemoteSide.audioPublishers("g9"))
        assertEquals(listOf(0, -1), listOf("93", "94").map { audio.removeSubscribe("o9", it) })
        // Dropping all of o9 makes 95, subscribed until now, probe -1. The temporary leave logs
        // left g9 and takes 900 out of g9.
        game.unSubscribeLiveRooms(hashSetOf("o9"))
        game.tempLeaveRoom("g9", object : ICommonCallback<String> {
            override fun onSuccess(data: String?, vararg ext: Any?) { events += "left $data" }
            override fun onFail(code: Int, msg: String?, vararg ext: Any?) {}
        })
        settle()
        assertEquals(-1, audio.removeSubscribe("o9", "95"))
        assertFalse(900L in RemoteSide.members("g9"))
        assertEquals(listOf("joined g9", "left g9"), events)
    }
}
