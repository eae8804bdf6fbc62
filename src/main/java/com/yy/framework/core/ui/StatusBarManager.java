package com.yy.framework.core.ui;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/** The status bar: whether the app draws under it, and its height. */
public final class StatusBarManager {
    private static boolean sTranslucent;

    private StatusBarManager() {
    }

    /** Lets the activity draw under a translucent status bar. */
    public static void setTranslucent(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Never cleared: once any activity is translucent this stays true for the process.
        sTranslucent = true;
    }

    public static boolean isTranslucent() {
        return sTranslucent;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the system defines no status_bar_height dimension.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
