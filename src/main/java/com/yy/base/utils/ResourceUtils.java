/*
 * Reads strings and colors by resource id from the application context that RuntimeContext holds.
 */
package com.yy.base.utils;

import com.yy.base.env.RuntimeContext;

public final class ResourceUtils {
    private ResourceUtils() {
    }

    public static String getString(int resId) {
        return RuntimeContext.sApplicationContext.getString(resId);
    }

    public static int getColor(int resId) {
        return RuntimeContext.sApplicationContext.getColor(resId);
    }
}
