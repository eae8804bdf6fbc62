/*
 * Reads and writes flags in the private "setting_flags" SharedPreferences file of the application
 * context, fetched afresh on each call. Writes use apply, so they show in memory at once and reach
 * disk later.
 */
package com.yy.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.yy.base.env.RuntimeContext;

/** The app's persistent setting flags, in one SharedPreferences file. */
public final class SettingFlags {
    private SettingFlags() {
    }

    private static SharedPreferences prefs() {
        return RuntimeContext.sApplicationContext.getSharedPreferences("setting_flags", Context.MODE_PRIVATE);
    }

    public static int getIntValue(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * A key that was never written reads as 0.
     */
    public static long getLongValue(String key) {
        return prefs().getLong(key, 0L);
    }

    public static void setLongValue(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
