/*
 * Fetches the notification manager and the vibrator from the given context's system services, cast
 * to their types; the result is whatever getSystemService returns.
 */
package com.yy.base.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;

public final class SystemServiceUtils {
    private SystemServiceUtils() {
    }

    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static Vibrator getVibrator(Context context) {
        return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }
}
