// Stand-in for the live platform SDK (tv.athena.live), which is not served: one CDN line of a stream room.
package tv.athena.live.api.wath.bean

import tv.athena.live.api.wath.MediaProtocol

data class LineStreamInfo(
    val streamRoomId: String,
    val streamDefinition: String,
    val joinUids: List<Long>,
    val mediaProtocol: MediaProtocol
)
