// Stand-in for the live platform SDK (tv.athena.live), which is not served: the platform service, its answers and its log sink.
package tv.athena.live.api

import tv.athena.live.base.LiveRoomBzMode
import tv.athena.live.base.manager.ComponentConfig
import tv.athena.live.base.manager.LiveRoomComponentManager

interface IDataCallback<T> {
    fun onDataLoaded(result: T)
    fun onDataNotAvailable(errorCode: Int, desc: String)
}

/** Axis.getService(ILivePlatformService::class.java); a manager can be created only after init. */
interface ILivePlatformService {
    fun init(config: LivePlatformConfig)
    fun createLiveRoomComponentManager(uid: Long, config: ComponentConfig, mode: LiveRoomBzMode): LiveRoomComponentManager?
}

/** LivePlatformConfig.logDelegate: where the platform logs. */
interface LogDelegate {
    fun i(tag: String, msg: String)
    fun e(tag: String, msg: String)
}
