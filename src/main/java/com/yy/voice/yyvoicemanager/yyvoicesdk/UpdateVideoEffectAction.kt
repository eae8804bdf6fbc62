/*
 * A no-argument function that applies a video effect when run. It builds an effect render config
 * from the effect's paths and params and hands it to the video effect service found through Axis.
 * It then sets the beauty6 filter param unless beautyParam is -1f. If no service is found, both
 * service calls are skipped, but the effect is still logged.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.base.logger.MLog
import com.yy.hiyo.voice.base.bean.VideoEffect
import tv.athena.core.axis.Axis
import tv.athena.live.component.videoeffect.IVideoEffectService
import tv.athena.live.component.videoeffect.render.EffectRender

/**
 * yyVoiceSDK的功能实现类
 */
internal class UpdateVideoEffectAction(private val effect: VideoEffect) : () -> Unit {
    override fun invoke() {
        val config = EffectRender.Builder()
                .setBeauty5EffectPath(effect.beauty5EffectPath)
                .setThinFaceParam(effect.thinFaceParam)
                .setLookUpTable(effect.lookupTablePath)
                .setLookUpTableParam(effect.filterLookup)
                .setSticker(effect.stickerDirPath)
                .build()
        // The service is looked up again for each call rather than being held.
        Axis.getService(IVideoEffectService::class.java)?.consumeEffect(config)
        if (effect.beautyParam != -1f) {
            Axis.getService(IVideoEffectService::class.java)?.setFilterBeauty6Param(effect.beautyParam)
        }
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("InnerMediaService", "updateVideoEffect $effect")
        }
    }

}
