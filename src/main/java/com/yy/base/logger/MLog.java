package com.yy.base.logger;

import android.util.Log;

/** The app's log: android.util.Log; a message with arguments is a String.format pattern. */
public final class MLog {
    private MLog() {
    }

    /** True when the INFO level is logged. */
    public static boolean isLogLevelBlowInfo() {
        // Reads the level set for the tag "MLog", not for the tags callers pass.
        return Log.isLoggable("MLog", Log.INFO);
    }

    public static void debug(String tag, String msg, Object... args) {
        Log.d(tag, text(msg, args));
    }

    public static void info(String tag, String msg, Object... args) {
        Log.i(tag, text(msg, args));
    }

    public static void error(String tag, String msg, Object... args) {
        Log.e(tag, text(msg, args));
    }

    public static void error(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }

    /**
     * With no arguments the message is logged as is, so a stray % cannot throw; null logs as
     * "null".
     */
    private static String text(String msg, Object[] args) {
        return args == null || args.length == 0 ? String.valueOf(msg) : String.format(msg, args);
    }
}
