// Stand-in for the live platform SDK (tv.athena.live), which is not served: parses the middleware info of a live
// room (what GetLiveRoomMiddleInfosReq answers) into its CDN lines. The stand-in's form is a JSON array, one object
// per line:
//   [{"streamRoomId":"10086","definition":"sd","joinUids":[2001],"protocol":"FLV"}, ...]
// "protocol" is a MediaProtocol name (FLV or THUNDER_BOLOT; FLV when absent), "joinUids" may be absent (empty).
// RemoteSide.middleInfo(streamRoomId) writes this form for the lines a stream room offers.
package tv.athena.live.component.business.utils

import org.json.JSONArray
import tv.athena.live.api.wath.MediaProtocol
import tv.athena.live.api.wath.bean.LineStreamInfo

object ATHVideoUtils {
    /** The lines, or null when the string is not in that form. */
    @JvmStatic
    fun parseLineStreamInfo(middleWareInfo: String?): MutableList<LineStreamInfo>? = try {
        val lines = JSONArray(middleWareInfo ?: "")
        MutableList(lines.length()) { i ->
            val o = lines.getJSONObject(i)
            val uids = o.optJSONArray("joinUids") ?: JSONArray()
            LineStreamInfo(
                o.getString("streamRoomId"), o.getString("definition"), List(uids.length()) { uids.getLong(it) },
                MediaProtocol.valueOf(o.optString("protocol", MediaProtocol.FLV.name))
            )
        }
    } catch (e: Exception) {
        null
    }
}
