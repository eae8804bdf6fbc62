// Entry of the stand-ins (no SDK counterpart): plays the remote side of the in-memory live platform (Media.kt) and
// the app server (com.yy.hiyo.proto.ProtoManager) for the start, runs and tests. Events it causes reach the
// module's callbacks on the main looper (idle it in tests).
package tv.athena.live.standin

import android.view.ViewGroup
import java.util.function.Consumer
import net.ihago.channel.ChannelInfoNotify
import net.ihago.room.api.rrec.GetLiveRoomMiddleInfosReq
import net.ihago.room.api.rrec.GetLiveRoomMiddleInfosRes
import org.json.JSONArray
import org.json.JSONObject
import tv.athena.live.api.wath.bean.LineStreamInfo

object RemoteSide {
    /** uid joins channel cid. */
    @JvmStatic
    fun join(cid: String, uid: Long) = Media.join(cid, uid)

    /** uid (joining if needed) publishes audio in cid. */
    @JvmStatic
    fun publishAudio(cid: String, uid: Long) = Media.audio(cid, uid, true)

    @JvmStatic
    fun stopAudio(cid: String, uid: Long) = Media.audio(cid, uid, false)

    /** uid (joining if needed) publishes video in cid: onFirstRemoteVideoFrame, and play where a canvas waits. */
    @JvmStatic
    @JvmOverloads
    fun publishVideo(cid: String, uid: Long, width: Int = 540, height: Int = 960) = Media.video(cid, uid, intArrayOf(width, height))

    /** onRemoteVideoStopped(uid, true). */
    @JvmStatic
    fun stopVideo(cid: String, uid: Long) = Media.video(cid, uid, null)

    /** uid stops publishing and leaves cid: onUserLeave. */
    @JvmStatic
    fun leave(cid: String, uid: Long) = Media.leave(cid, uid)

    /** Stream room streamRoomId offers a CDN (FLV) line of anchorUid for each definition (ld, sd, hd ...). */
    @JvmStatic
    fun offerLines(streamRoomId: String, anchorUid: Long, vararg definitions: String) = Media.offer(streamRoomId, anchorUid, definitions)

    /** The lines of these definitions (none given: all) end; players on them get onPlayStatus(3). */
    @JvmStatic
    fun endLines(streamRoomId: String, vararg definitions: String) = Media.end(streamRoomId, definitions)

    /** The middleware info of the lines the stream room offers now (form: see ATHVideoUtils); "" when none. */
    @JvmStatic
    fun middleInfo(streamRoomId: String): String = synchronized(Media) {
        val lines = Media.lines[streamRoomId].orEmpty()
        if (lines.isEmpty()) "" else JSONArray(lines.map {
            JSONObject().put("streamRoomId", it.streamRoomId).put("definition", it.streamDefinition)
                .put("joinUids", JSONArray(it.joinUids)).put("protocol", it.mediaProtocol.name)
        }).toString()
    }

    /**
     * The app server's middle info for cid (null: forget it). Without one, a cid that has offered lines is answered
     * with middleInfo(cid); any other cid gets no entry.
     */
    @JvmStatic
    fun setMiddleInfo(cid: String, info: String?) {
        synchronized(Media) { if (info == null) Media.infos.remove(cid) else Media.infos[cid] = info }
    }

    /** The app server pushes the info of channel cid: official (LunMic) or not. */
    @JvmStatic
    fun setOfficial(cid: String, official: Boolean) = push(ChannelInfoNotify(cid, official))

    /** The app server answers requests of this class with handler(request); null means no answer (onError). */
    @JvmStatic
    fun <Q> onRequest(type: Class<Q>, handler: (Q) -> Any?) {
        @Suppress("UNCHECKED_CAST")
        synchronized(Media) { Media.handlers[type] = handler as (Any) -> Any? }
    }

    @JvmStatic
    fun members(cid: String): Set<Long> = synchronized(Media) { HashSet(Media.channels[cid]?.members.orEmpty()) }

    @JvmStatic
    fun audioPublishers(cid: String): Set<Long> = synchronized(Media) { HashSet(Media.channels[cid]?.audio.orEmpty()) }

    @JvmStatic
    fun videoPublishers(cid: String): Set<Long> = synchronized(Media) { HashSet(Media.channels[cid]?.video?.keys.orEmpty()) }

    /** Whether the device of listener hears uid's audio in cid (joined or subscribed, not muted). */
    @JvmStatic
    fun hears(listener: Long, cid: String, uid: Long): Boolean = synchronized(Media) { Media.clients.any { it.hears(listener, cid, uid) } }

    /** The line a CDN player plays in this view, if any. */
    @JvmStatic
    fun playingLine(view: ViewGroup): LineStreamInfo? = synchronized(Media) { Media.clients.firstNotNullOfOrNull { it.players[view]?.line } }

    /** Empties channels, lines and the server's data and handlers; clients keep their listeners only. */
    @JvmStatic
    fun reset() = synchronized(Media) {
        Media.channels.clear(); Media.lines.clear(); Media.infos.clear(); Media.handlers.clear()
        Media.clients.forEach { it.clear() }
    }

    /** Who hears the app server's pushes (ProtoManager.registerNotify), by message class. */
    private val notifies = ArrayList<Pair<Class<*>, Consumer<Any>>>()

    @Suppress("UNCHECKED_CAST")
    internal fun <T> listen(type: Class<T>, notify: Consumer<T>) = synchronized(Media) { notifies += type to notify as Consumer<Any> }

    private fun push(msg: Any) = synchronized(Media) { notifies.filter { it.first.isInstance(msg) }.forEach { post { it.second.accept(msg) } } }

    /** The app server: the handler for the request's class; GetLiveRoomMiddleInfosReq by default from the data. */
    internal fun answer(req: Any): Any? {
        synchronized(Media) {
            Media.handlers[req.javaClass]?.let { return it(req) }
            if (req !is GetLiveRoomMiddleInfosReq) return null
            return GetLiveRoomMiddleInfosRes(req.cids.mapNotNull { cid ->
                (Media.infos[cid] ?: if (cid in Media.lines) middleInfo(cid) else null)?.let { cid to it }
            }.toMap(HashMap()))
        }
    }
}
