/*
 * Checks, requests and reports the record-audio permission and checks whether notifications may be
 * shown. A request stores its listener under a fresh request code in PENDING. The activity later
 * hands the result to onRequestPermissionsResult, which removes that listener and tells it the
 * outcome. Each listener is answered at most once.
 */
package com.yy.appbase.permission.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.yy.base.utils.SystemServiceUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runtime permissions. A request goes through the activity; the activity hands its
 * onRequestPermissionsResult to this class, which answers the listener.
 */
public final class PermissionHelper {
    /**
     * Passed to the listener when the permission is already held, so it gets the same array as
     * after a real request.
     */
    private static final String[] RECORD_AUDIO = {Manifest.permission.RECORD_AUDIO};
    private static final Map<Integer, IPermissionListener> PENDING = new ConcurrentHashMap<>();
    /**
     * Starts at 0x100 and only grows; it is read and incremented under the class lock so
     * concurrent requests never share a code.
     */
    private static int sNextCode = 0x100;

    private PermissionHelper() {
    }

    public static boolean hasRecordAudioPermission(Activity activity) {
        return activity != null && activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether the app may post notifications. */
    public static boolean checkNotificationPermission(Context context) {
        // From Android 13 the runtime permission is checked first. On older versions only the
        // notification manager's setting counts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return SystemServiceUtils.getNotificationManager(context).areNotificationsEnabled();
    }

    public static void requestRecordAudioPermission(Activity activity, IPermissionListener listener) {
        // Already granted: the listener is answered on the calling thread, with no system request
        // and nothing stored.
        if (hasRecordAudioPermission(activity)) {
            listener.onPermissionGranted(RECORD_AUDIO);
            return;
        }
        int code;
        synchronized (PermissionHelper.class) {
            code = sNextCode++;
        }
        // Stored before the request so that a quick result still finds its listener.
        PENDING.put(code, listener);
        activity.requestPermissions(RECORD_AUDIO, code);
    }

    /** Called by the activity with the result of a request made here. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // remove makes a repeated or foreign request code a no-op, and a listener cannot be
        // answered twice.
        IPermissionListener listener = PENDING.remove(requestCode);
        if (listener == null) {
            return;
        }
        // An empty result array, as when a request is cancelled, counts as denied. Otherwise every
        // entry must be granted; one denial out of two gives denied.
        boolean granted = grantResults.length > 0;
        for (int r : grantResults) {
            granted &= r == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            listener.onPermissionGranted(permissions);
        } else {
            listener.onPermissionDenied(permissions);
        }
    }
}
