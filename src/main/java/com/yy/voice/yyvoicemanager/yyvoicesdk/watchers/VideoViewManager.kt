/*
 * Builds and places the layered views of a multi-video room from seat positions computed
 * elsewhere. Fields are assigned on the caller's thread, but all view work runs later inside ui
 * blocks. Calls made before initContainer find null layers, so they show nothing. Per-seat views
 * live in three uid-keyed maps. Loading covers are kept and reused after hiding, while labels are
 * created, moved or removed to match each position list. destroy detaches the layers but keeps the
 * fields, so a later initContainer reuses the same views.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.yy.appbase.account.AccountUtil
import com.yy.appbase.unifyconfig.config.MultiVideoLightItemData
import com.yy.base.memoryrecycle.views.YYFrameLayout
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.hiyo.voice.base.bean.MicStatusBean
import com.yy.hiyo.voice.base.bean.VideoPositionWrapper
import com.yy.hiyo.voice.base.channelvoice.IMultiVideoEventHandler
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.views.LightEffectView
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.views.LoadingView

/**
 * Owns the views of a multi-video room: the anchor video layer (the SDK renders the seats' remote videos into it),
 * the audience (mixed CDN stream) layer, the own camera preview, a loading cover per seat whose video is loading,
 * the seat labels (user info, mic state, speaking), the disconnected seats in the mic container and the light effect.
 * Callers may be on any thread: view work is posted to the main thread in call order.
 */
class VideoViewManager(private val context: Context) {
    /**
     * Called on the main thread once initContainer has attached the layers and re-laid the covers
     * and self preview.
     */
    interface OnViewReadyListener {
        fun onViewReady()
    }

    private var container: FrameLayout? = null
    private var micContainer: ViewGroup? = null
    private var anchorView: YYFrameLayout? = null
    private var audienceView: YYFrameLayout? = null
    private var micView: YYFrameLayout? = null
    private var coverLayer: YYFrameLayout? = null
    private var nickLayer: YYFrameLayout? = null
    private var selfPreview: YYFrameLayout? = null
    private var lightEffect: LightEffectView? = null
    /**
     * Covers stay here after hide, so the same view is shown again for that uid.
     */
    private val covers = HashMap<Long, LoadingView>()
    private val labels = HashMap<Long, TextView>()
    private val micLabels = HashMap<Long, TextView>()

    private fun ui(block: () -> Unit) = YYTaskExecutor.postToMainThread(Runnable(block))

    /**
     * Gives absolute placement inside a FrameLayout: x=360, y=0, width=360, height=360 puts the
     * seat in the right half of a 720-wide top row.
     */
    private fun params(p: VideoPositionWrapper) =
        FrameLayout.LayoutParams(p.width, p.height).apply { leftMargin = p.x; topMargin = p.y }

    /**
     * Moves v under parent with the seat's params, or only updates the params if v is already
     * there; a null parent leaves v detached.
     */
    private fun place(v: View, parent: ViewGroup?, p: VideoPositionWrapper) {
        if (v.parent !== parent) {
            (v.parent as? ViewGroup)?.removeView(v)
            parent?.addView(v, params(p))
        } else {
            v.layoutParams = params(p)
        }
    }

    fun initContainer(container: FrameLayout, micContainer: ViewGroup?, eventHandler: IMultiVideoEventHandler?,
                      positions: ArrayList<VideoPositionWrapper>, listener: OnViewReadyListener) {
        this.container = container
        this.micContainer = micContainer
        // A second init keeps the layers (and what they show), moving them to the new containers.
        val layers = listOfNotNull(anchorView, audienceView, coverLayer, nickLayer, micView).ifEmpty { List(5) { YYFrameLayout(context) } }
        // The indices follow the listOfNotNull order above. The five fields are only set together
        // here, so the list holds either zero or five views.
        anchorView = layers[0]
        audienceView = layers[1]
        coverLayer = layers[2]
        nickLayer = layers[3]
        micView = layers[4]
        if (selfPreview == null) selfPreview = YYFrameLayout(context)
        ui {
            // The audience layer is hidden on every init until showAudienceVideo.
            layers[1].visibility = View.GONE
            // Anchor, audience, cover and nick are added in that order, so each later layer draws
            // above the earlier ones.
            for (v in layers.subList(0, 4)) attach(v, container)
            attach(layers[4], micContainer)
            updateVideoPositionsNow(positions)
            listener.onViewReady()
        }
    }

    /**
     * Unlike place, the view fills the parent, and nothing is done when v is already its child.
     */
    private fun attach(v: View, parent: ViewGroup?) {
        if (v.parent === parent) return
        (v.parent as? ViewGroup)?.removeView(v)
        parent?.addView(v, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun getContainerView(): View? = container
    fun getAnchorVideoView(): YYFrameLayout? = anchorView
    fun getAudienceVideoView(): YYFrameLayout? = audienceView
    fun getMicView(): YYFrameLayout? = micView
    fun getSelfPreviewView(): YYFrameLayout = selfPreview ?: YYFrameLayout(context).also { selfPreview = it }

    /** A loading cover over the seat until its video plays. */
    fun showVideoCover(uid: Long, p: VideoPositionWrapper) = ui {
        val cover = covers.getOrPut(uid) { LoadingView(context) }
        // A hidden cover is shown into the cover layer at the seat; a visible one is only moved.
        // With no cover layer yet, the cover is cached but not shown.
        if (cover.isHidden()) coverLayer?.let { cover.show(uid, it, params(p)) } else cover.layoutParams = params(p)
    }

    fun hideVideoCover(uid: Long) = ui { covers[uid]?.hide() }

    fun showSelfPreview(p: VideoPositionWrapper, viewWidth: Int) = ui {
        // The first call attaches the preview to the container; later calls only re-lay it.
        selfPreview?.let { place(it, container, p) }
    }

    fun removeSelfPreview() = ui { selfPreview?.let { (it.parent as? ViewGroup)?.removeView(it) } }

    fun showAudienceVideo(uid: Long, p: VideoPositionWrapper) = ui {
        audienceView?.let { it.layoutParams = params(p); it.visibility = View.VISIBLE }
    }

    fun hideAudienceVideo(uid: Long) = ui { audienceView?.visibility = View.GONE }

    fun resetWatchView() = ui {
        // Drops whatever was rendered into the audience layer, while hideAudienceVideo only hides
        // it.
        audienceView?.removeAllViews()
        audienceView?.visibility = View.GONE
    }

    fun updateVideoPositions(positions: ArrayList<VideoPositionWrapper>) = ui { updateVideoPositionsNow(positions) }

    private fun updateVideoPositionsNow(positions: List<VideoPositionWrapper>) {
        for (p in positions) {
            // Hidden covers are skipped here; they get fresh params when showVideoCover shows them
            // again.
            covers[p.uid]?.takeIf { !it.isHidden() }?.layoutParams = params(p)
            // The own preview follows the signed-in uid's seat, but only while it is attached.
            if (selfPreview?.parent != null && p.uid == AccountUtil.getUid()) {
                selfPreview?.layoutParams = params(p)
            }
        }
    }

    /** Disconnected seats, laid out in the mic container. */
    fun updateMicPositions(positions: ArrayList<VideoPositionWrapper>) = ui { layLabels(micLabels, micView, positions) }

    fun updateNickViews(living: ArrayList<VideoPositionWrapper>, mic: ArrayList<VideoPositionWrapper>) = ui {
        layLabels(labels, nickLayer, living)
        layLabels(micLabels, micView, mic)
    }

    /**
     * Makes the labels match the positions. With labels {1,2} and positions {2,3}, label 1 is
     * removed, label 2 is moved and label 3 is created.
     */
    private fun layLabels(map: HashMap<Long, TextView>, parent: ViewGroup?, positions: List<VideoPositionWrapper>) {
        val uids = positions.map { it.uid }.toSet()
        map.keys.filter { it !in uids }.forEach { parent?.removeView(map.remove(it)) }
        for (p in positions) {
            val label = map.getOrPut(p.uid) {
                TextView(context).apply { text = p.uid.toString(); gravity = Gravity.BOTTOM or Gravity.START }
            }
            place(label, parent, p)
        }
    }

    fun updateMicStatus(status: ArrayList<MicStatusBean>) = ui {
        // A living label wins over a mic label for the same uid; uids with no label are ignored.
        for (s in status) (labels[s.uid] ?: micLabels[s.uid])?.isActivated = s.isMicOpen
    }

    /** Volume by uid: a seat whose user speaks is shown selected. */
    fun updateSpeaking(volumes: HashMap<Long, Int>) = ui {
        // Covers only living seats' labels, and a uid missing from volumes counts as 0. With
        // {5:30}, only label 5 is selected and all others are cleared.
        for ((uid, label) in labels) label.isSelected = (volumes[uid] ?: 0) > 0
    }

    fun showLightEffect(data: MultiVideoLightItemData) = ui {
        // One light effect view is created on first use and reused after that; nothing happens
        // before a container is set.
        container?.let { (lightEffect ?: LightEffectView(context).also { v -> lightEffect = v }).show(data, it) }
    }

    fun closeLightEffect() = ui { lightEffect?.hide() }

    fun showUserInfo() = ui { nickLayer?.visibility = View.VISIBLE }

    fun hideUserInfo() = ui { nickLayer?.visibility = View.GONE }

    fun destroy() = ui {
        covers.values.forEach { it.hide() }
        covers.clear()
        lightEffect?.hide()
        // Layers are only detached here, so their children, such as labels, stay inside them.
        for (v in listOf<View?>(anchorView, audienceView, coverLayer, nickLayer, micView, selfPreview, lightEffect)) {
            (v?.parent as? ViewGroup)?.removeView(v)
        }
        labels.clear()
        micLabels.clear()
    }
}
