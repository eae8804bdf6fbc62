// Stand-in for the live platform SDK (tv.athena.live), which is not served: the video effect service (Axis.getService).
package tv.athena.live.component.videoeffect

import tv.athena.live.component.videoeffect.render.EffectRender

interface IVideoEffectService {
    fun consumeEffect(render: EffectRender)
    fun setFilterBeauty6Param(param: Float)
}
