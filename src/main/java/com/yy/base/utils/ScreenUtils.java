package com.yy.base.utils;

import com.yy.base.env.RuntimeContext;

/** The screen's size in pixels, as the display reports it now. */
public final class ScreenUtils {
    /**
     * Holds no state; each call reads the display metrics afresh, so values are never cached here.
     */
    private static final ScreenUtils INSTANCE = new ScreenUtils();

    public static ScreenUtils getInstance() {
        return INSTANCE;
    }

    public int getWidthPixels() {
        return RuntimeContext.sApplicationContext.getResources().getDisplayMetrics().widthPixels;
    }

    public int getHeightPixels() {
        return RuntimeContext.sApplicationContext.getResources().getDisplayMetrics().heightPixels;
    }
}
