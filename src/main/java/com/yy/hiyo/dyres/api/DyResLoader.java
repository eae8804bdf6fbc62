/*
 * Starts a downloaded SVGA resource playing in the given view after logging its directory, md5 and
 * loop flag.
 */
package com.yy.hiyo.dyres.api;

import com.opensource.svgaplayer.hago.SVGAImageView;
import com.yy.base.logger.MLog;

/** Shows downloaded resources. */
public final class DyResLoader {
    private DyResLoader() {
    }

    public static void loadSvga(SVGAImageView view, DResource res, boolean loop) {
        MLog.info("DyResLoader", "loadSvga dir:%s md5:%s loop:%b", res.dir, res.md5, loop);
        view.startAnimation();
    }
}
