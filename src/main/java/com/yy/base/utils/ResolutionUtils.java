/*
 * Screen metrics read from the application context's display metrics: pixel sizes and dp-to-pixel
 * conversion.
 */
package com.yy.base.utils;

import android.content.Context;

import com.yy.base.env.RuntimeContext;

public final class ResolutionUtils {
    private ResolutionUtils() {
    }

    public static int dip2Px(float dp) {
        // Adding 0.5 before the int cast rounds positive values to nearest: 10 dp at density 2.75
        // is 27.5, plus 0.5 gives 28.
        return (int) (dp * RuntimeContext.sApplicationContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return getScreenWidth(RuntimeContext.sApplicationContext);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return RuntimeContext.sApplicationContext.getResources().getDisplayMetrics().heightPixels;
    }
}
