package com.yy.base.env;

import android.app.ActivityManager;
import android.content.Context;

/** Process-wide facts, set by the application at start. */
public final class RuntimeContext {
    /**
     * Null until the application sets it; members that use it throw before then.
     */
    public static Context sApplicationContext;
    public static boolean sIsDebuggable;
    /** Device tier the media player is told about (0 = unknown). */
    public static int sPhoneType;
    /** Plugin id of the channel the user is in (e.g. "radio"), set by the channel module. */
    public static String sChannelPluginId = "";

    private RuntimeContext() {
    }

    public static String getChannelPluginId() {
        return sChannelPluginId;
    }

    /** A build made on a developer's machine: debuggable. */
    public static boolean isLocalBuild() {
        return sIsDebuggable;
    }

    /** A phone with less than 2 GB of memory. */
    public static boolean isPhoneSuperLow() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) sApplicationContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // 2L keeps the product a long: 2 * 1024 * 1024 * 1024 is 2147483648, which overflows int.
        return info.totalMem < 2L * 1024 * 1024 * 1024;
    }
}
