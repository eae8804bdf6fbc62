// Stand-in for the platform's service locator (tv.athena.core.axis), which is not served: gives the in-memory
// live platform and video effect service.
package tv.athena.core.axis

import tv.athena.live.api.ILivePlatformService
import tv.athena.live.component.videoeffect.IVideoEffectService
import tv.athena.live.standin.LivePlatform
import tv.athena.live.standin.VideoEffects

object Axis {
    @JvmStatic
    fun <T> getService(cls: Class<T>): T? = when (cls) {
        ILivePlatformService::class.java -> cls.cast(LivePlatform)
        IVideoEffectService::class.java -> cls.cast(VideoEffects)
        else -> null
    }
}
