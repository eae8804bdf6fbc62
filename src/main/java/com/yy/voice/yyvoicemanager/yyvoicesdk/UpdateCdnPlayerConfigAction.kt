/*
 * Pushes a CDN player configuration to the video service and picks one of two variants by the
 * VIDEO_PLAYER_PARAMS_SETTING A/B test. The two variants differ only in the third flag, which is
 * true just for group B. Both variants log their branch first.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.appbase.abtest.newab.NAB
import com.yy.appbase.abtest.newab.NewABDefine
import com.yy.base.logger.MLog
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.mediav1impl.watcher.WatchConfig
import tv.athena.live.api.wath.WatchComponentApi

internal class UpdateCdnPlayerConfigAction(
    private val liveService: ILiveService?,
    private val watchConfig: WatchConfig?
) : () -> Unit {
    override fun invoke() {
        // Any test result other than NAB.B takes the else branch.
        if (NewABDefine.VIDEO_PLAYER_PARAMS_SETTING.test == NAB.B) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("YYVoiceHandler", "cdn video player params directRenderToSurface")
            }

            // The first argument is 0 when watchConfig reports direct render to surface, otherwise
            // 1000; a null watchConfig counts as false and gives 1000.
            liveService?.videoLiveService?.updateATHCdnPlayerConfig(
                WatchComponentApi.ATHCdnPlayerConfig(
                    if (watchConfig?.isDirectRenderToSurface == true) 0 else 1000,
                    false,
                    true,
                    0
                )
            )
        } else {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("YYVoiceHandler", "cdn video player params 旧方案")
            }
            liveService?.videoLiveService?.updateATHCdnPlayerConfig(
                WatchComponentApi.ATHCdnPlayerConfig(
                    if (watchConfig?.isDirectRenderToSurface == true) 0 else 1000,
                    false,
                    false,
                    0
                )
            )
        }

    }
}
