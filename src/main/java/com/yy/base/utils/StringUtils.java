/*
 * Null-tolerant string helpers: emptiness tests, TextUtils equality, Locale.US formatting and
 * lenient long parsing.
 */
package com.yy.base.utils;

import android.text.TextUtils;

import java.util.Locale;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        return TextUtils.equals(a, b);
    }

    public static boolean equal(CharSequence a, CharSequence b) {
        return TextUtils.equals(a, b);
    }

    public static String format(String format, Object... args) {
        // Locale.US keeps digits and separators independent of the device's language.
        return String.format(Locale.US, format, args);
    }

    /** The number in s, or 0 when s is not one. */
    public static long safeParseLong(String s) {
        try {
            // Surrounding spaces are trimmed first; a null s or text such as "12x" throws a
            // RuntimeException, so either yields 0.
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0L;
        }
    }
}
