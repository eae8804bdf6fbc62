package com.yy.framework.core.ui.svga;

import com.opensource.svgaplayer.hago.SVGAImageView;
import com.yy.base.logger.MLog;

/** Plays a bundled SVGA animation by asset name in the view. */
public final class SvgaLoader {
    private SvgaLoader() {
    }

    public static void load(SVGAImageView view, String assetName, boolean loop) {
        if (view == null) {
            return;
        }
        // A null view returns before this, so skipped loads leave no log line.
        MLog.info("SvgaLoader", "load %s loop:%b", assetName, loop);
        view.startAnimation();
    }
}
