package com.yy.base.tmp;

import android.app.ActivityManager;
import android.content.Context;

import com.yy.base.env.RuntimeContext;

/** Low-end phone switches: business operations that are delayed or skipped on a low-RAM device. */
public final class PageResponse {
    private PageResponse() {
    }

    /**
     * True exactly when ActivityManager reports this device as low-RAM.
     */
    public static boolean isHitLowPhoneBusinessOpEnable(int businessOp) {
        return ((ActivityManager) RuntimeContext.sApplicationContext.getSystemService(Context.ACTIVITY_SERVICE))
                .isLowRamDevice();
    }
}
