package com.yy.base.utils;

import android.os.Build;

public final class SdkVersionUtils {
    private SdkVersionUtils() {
    }

    /** Android 10 and later keep apps to their own storage. */
    public static boolean hasScopedStorage() {
        // Build.VERSION_CODES.Q is API level 29.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
