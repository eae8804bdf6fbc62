/*
 * In a ThunderPlayerView, it removes each child whose class simple name equals SurfaceView's, so a
 * subclass with another name stays. The children are collected first and removed after, so the
 * child list is not changed while it is being walked. Any other view is left alone and logs a
 * count of 0.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.view.SurfaceView
import android.view.View
import com.thunder.livesdk.video.ThunderPlayerView
import com.yy.appbase.extension.getChildren
import com.yy.base.logger.MLog

private class SurfaceViewRemover(private val v : View) : () -> Unit {
    override fun invoke() {
        val surfaceViews = arrayListOf<View>()
        if (v is ThunderPlayerView) {
            v.getChildren().forEach {
                if (it.javaClass.simpleName == SurfaceView::class.java.simpleName) {
                    surfaceViews.add(it)
                }
            }
            surfaceViews.forEach {
                v.removeView(it)
            }
        }
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("AudientLiveWatcher", "checkRemoveSv v:$v, count:${surfaceViews.size}")
        }
        surfaceViews.clear()
    }
}
