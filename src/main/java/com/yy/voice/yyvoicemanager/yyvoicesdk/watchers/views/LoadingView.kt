/*
 * Shows a loading placeholder for a user: a blurred avatar image filling the view, with an SVGA
 * loading animation centred on top, all placed in a container the caller passes in. Each show call
 * rebuilds the children and asks UserInfoModule for the user's profile. When the profile arrives,
 * loadImage fetches a square snapshot of the avatar and sets it on bgImage. hide detaches the view
 * and stops the animation, and isHidden records which of the two calls ran last.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.views

import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.load.DecodeFormat
import com.opensource.svgaplayer.hago.SVGAImageView
import com.yy.appbase.extensions.TAG
import com.yy.appbase.kvo.UserInfoKS
import com.yy.appbase.kvomodule.KvoModuleManager
import com.yy.appbase.kvomodule.module.UserInfoModule
import com.yy.appbase.service.callback.OnProfileCallback
import com.yy.base.env.RuntimeContext
import com.yy.base.imageloader.ImageLoader
import com.yy.base.imageloader.transform.BlurTransformation
import com.yy.base.imageloader.transform.YYCenterCrop
import com.yy.base.imageloader.view.RecycleImageView
import com.yy.base.logger.MLog
import com.yy.base.memoryrecycle.views.YYRelativeLayout
import com.yy.base.utils.ResolutionUtils
import com.yy.base.utils.ScreenUtils
import com.yy.base.utils.StringUtils
import com.yy.base.utils.YYImageUtils
import com.yy.framework.core.ui.svga.SvgaLoader
import com.yy.voice.R

class LoadingView(ctx: Context) : YYRelativeLayout(ctx) {
    companion object

    private var bgImage: RecycleImageView? = null
    private var loadingSvga: SVGAImageView? = null
    /**
     * Starts true, so the view reads as hidden until the first show.
     */
    private var isHidden: Boolean = true
    private var uid: Long = 0

    fun isHidden() = isHidden

    fun show(uid: Long, container: ViewGroup, params: ViewGroup.LayoutParams) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "showLoading uid:$uid, c:$container, p:$params")
        }
        this.uid = uid
        isHidden = false
        // Detached from any earlier parent and emptied first, so a repeated show neither throws nor
        // stacks children.
        (parent as? ViewGroup)?.removeView(this)
        removeAllViews()
        container.addView(this, params)
        // A new image view is created on every show, and bgImage points to the newest one. A
        // profile callback that arrives late from an earlier show therefore draws on the current
        // image.
        bgImage = RecycleImageView(context)
        bgImage?.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(bgImage, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        loadingSvga = SVGAImageView(context)
        addView(
            loadingSvga,
            LayoutParams(ResolutionUtils.dip2Px(60f), ResolutionUtils.dip2Px(34f)).apply {
                addRule(CENTER_IN_PARENT)
            })
        KvoModuleManager.getModule(UserInfoModule::class.java)
            .getUserInfo(uid, object : OnProfileCallback {
                override fun onSuccess(id: Int, userInfoKSList: MutableList<UserInfoKS>?) {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info(TAG, "showLoading onResponse:${userInfoKSList?.size}")
                    }
                    // Only the first profile in the list supplies the avatar, and an empty or null
                    // list leaves just the background drawable.
                    userInfoKSList?.firstOrNull()?.let { loadImage(it.avatar) }
                }

                override fun onFail(id: Int, msg: String?, response: String?) {
                    MLog.error(TAG, "onFail uid:$uid, msg:$msg, rs:$response")
                }
            })
        SvgaLoader.load(loadingSvga, "loading.svga", true)
        // The drawable is a background, so it stays visible behind the image until a bitmap is
        // set.
        bgImage?.setBackgroundResource(R.drawable.bg_live)
    }

    private fun loadImage(avatarUrl: String) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "loadImage:$avatarUrl")
        }
        // An empty avatar url skips the network load and leaves the background drawable.
        if (StringUtils.isEmpty(avatarUrl)) {
            return
        }
        // The square is half the screen width; for example, a 1080-pixel-wide screen requests and
        // decodes a 540 by 540 snapshot.
        val w = ScreenUtils.getInstance().widthPixels / 2
        val snapUrl = YYImageUtils.getSnapUrl(avatarUrl, w, w)
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "load blur snap image: $snapUrl")
        }
        ImageLoader.loadBitmap(context, snapUrl, object : ImageLoader.BitmapLoadListener {
            override fun onResourceReady(bitmap: Bitmap?) {
                bgImage?.setImageBitmap(bitmap)
            }

            override fun onLoadFailed(e: Exception?) {
                MLog.error(TAG, "loadImage onFailed:$e")
            }
        }, w, w, false, DecodeFormat.PREFER_RGB_565, YYCenterCrop(), BlurTransformation(15))
    }

    fun hide() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "hideLoading")
        }
        // The flag is set before the detach, so isHidden reports true even if the removal throws.
        isHidden = true
        // 从当前父布局中移除自身
        val parentView = this.parent
        if (parentView is ViewGroup) {
            try {
                parentView.removeView(this)
            } catch (e: Exception) {
                MLog.error("removeSelfFromParent", e)
                if (RuntimeContext.isLocalBuild()) {
                    throw e
                }
            }
        }
        // Only the animation is stopped here; the children stay in place until the next show
        // clears them.
        loadingSvga?.stopAnimation()
    }
}
