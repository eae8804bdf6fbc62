package com.yy.base.featurelog;

import android.util.Log;

/** Log of one feature's flow; lines carry the "FeatureLog" prefix so they can be filtered. */
public final class FeatureLog {
    private FeatureLog() {
    }

    /**
     * Turned on with the log.tag.FeatureLog system property; only the bare tag is checked, not the
     * per-tag names below.
     */
    public static boolean isLogLevelBlowInfo() {
        return Log.isLoggable("FeatureLog", Log.INFO);
    }

    public static void i(String tag, String msg) {
        Log.i("FeatureLog." + tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w("FeatureLog." + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e("FeatureLog." + tag, msg);
    }
}
