package com.yy.voice.mediav1impl

import android.view.View
import android.widget.FrameLayout

// Adds the view to, or removes it from, the window manager's external layer.
internal class AddOrRemoveViewToBackground(private val listener: MediaInterfaceListener, private val add: Boolean, private val view: View) : ()->Unit{
    override fun invoke() {
        if (add) {
            // The view gets 1x1 layout params before it is attached, so it occupies a single pixel
            // in the external layer instead of filling it.
            view.layoutParams = FrameLayout.LayoutParams(1, 1)
            listener.roomService.env.windowManager.addExtLayerContent(view)
        } else {
            listener.roomService.env.windowManager.removeExtLayerContent(view)
        }
    }

}
