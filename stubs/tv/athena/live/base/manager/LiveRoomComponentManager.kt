// Stand-in for the live platform SDK (tv.athena.live), which is not served: a live room component manager (one
// client of the in-memory platform, see tv.athena.live.standin.Client) and the config it is built from.
package tv.athena.live.base.manager

import tv.athena.live.api.IDataCallback
import tv.athena.live.api.channel.IChannelService
import tv.athena.live.standin.Client

class ComponentConfig private constructor(internal val components: Set<String>) {
    class Builder {
        private val names = HashSet<String>()
        fun broadcastComponent() = apply { names += "broadcast" }
        fun watchComonent() = apply { names += "watch" }
        fun roomInfoV2component() = apply { names += "roomInfoV2" }
        fun build() = ComponentConfig(HashSet(names))
    }
}

class LiveRoomComponentManager internal constructor(internal val client: Client) {
    fun activatingThunderHandle() = client.activate()

    /** The broadcast or watch component, if the config asked for it. */
    fun <T> getOtherComponentApi(cls: Class<T>): T? = client.component(cls)

    fun joinRoom(
        uid: Long, userName: String?, sid: String, password: String?, token: String?, positionToken: String?,
        extend: String?, callback: IDataCallback<IChannelService.EnterChannelResult>?
    ) = client.join(uid, sid, callback)

    fun leaveRoom(uid: Long, sid: String) = client.leaveRoom(uid, sid)

    /** Leaves every room; unless preloading, also stops the CDN players and drops the stream rooms. */
    fun leave(isPreLoad: Boolean) = client.leave(isPreLoad)
}
