/*
 * Shows an SVGA light effect filling a container the caller passes in, moving this view there from
 * whatever parent it had before. show and hide share currentMd5: show returns early when the
 * resource's md5 matches the one it last loaded, and hide clears it so the next show reloads even
 * the same resource.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.opensource.svgaplayer.hago.SVGAImageView
import com.yy.appbase.unifyconfig.config.MultiVideoLightConfig
import com.yy.appbase.unifyconfig.config.MultiVideoLightItemData
import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.memoryrecycle.views.YYRelativeLayout
import com.yy.hiyo.dyres.api.DyResLoader
import com.yy.voice.R

class LightEffectView(ctx: Context) : YYRelativeLayout(ctx) {
    private val svgaView: SVGAImageView
    private var currentMd5: String = ""

    companion object {
        private const val TAG = "LightEffectView"
    }

    init {
        LayoutInflater.from(ctx).inflate(R.layout.layout_light_effect_view, this)
        svgaView = requireViewById<SVGAImageView>(R.id.svgaBg)
    }

    /**
     * 显示轻镜效果
     */
    fun show(
        data: MultiVideoLightItemData,
        container: ViewGroup
    ) {
        // An item without a resource has nothing to show and leaves the view as it is.
        val resource = data.dresource ?: return
        // An item with the same md5 as the last loaded effect returns here, so calling show again
        // does not reattach the view or restart the animation.
        if (data.dresource?.md5 == currentMd5) {
            return
        }
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "showLight , data${data.dresource?.dir} c:$container")
        }
        // 从当前父布局中移除自身
        val parentView = this.parent
        if (parentView is ViewGroup) {
            try {
                parentView.removeView(this)
            } catch (e: Exception) {
                MLog.error("removeSelfFromParent", e)
                // In a local build the removal error is rethrown; in other builds it is only
                // logged and show carries on to addView.
                if (RuntimeContext.isLocalBuild()) {
                    throw e
                }
            }
        }
        container.addView(
            this,
            LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        // The final argument to loadSvga is passed as true.
        DyResLoader.loadSvga(svgaView, MultiVideoLightConfig.parseToDr(resource), true)
        // The md5 is recorded only after the load has been started, so an item that returned early
        // above leaves the previous value in place.
        currentMd5 = data.dresource?.md5 ?: ""
        visibility = View.VISIBLE
    }


    /**
     * 隐藏
     */
    fun hide() {
        currentMd5 = ""
        svgaView.stopAnimation()
        // GONE keeps the view attached to its container; the next show detaches it before adding
        // it again.
        visibility = View.GONE
    }

}
