/*
 * Computes the start of the current day in local time.
 */
package com.yy.base.utils;

import java.util.Calendar;

public final class TimeUtils {
    private TimeUtils() {
    }

    /** Midnight of today, local time, in epoch milliseconds. */
    public static long getStartTimeOfDay() {
        Calendar c = Calendar.getInstance();
        // HOUR_OF_DAY rather than HOUR, so an afternoon time also resets to 0:00 instead of noon.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
