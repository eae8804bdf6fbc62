// Stand-in for the live platform SDK (tv.athena.live), which is not served: the channel service's join result.
package tv.athena.live.api.channel

interface IChannelService {
    class EnterChannelResult(val sid: String, val uid: Long) {
        override fun toString() = "EnterChannelResult(sid=$sid, uid=$uid)"
    }
}
