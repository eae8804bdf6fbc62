/*
 * Toast helpers taking either a message or a string resource.
 */
package com.yy.base.utils;

import android.content.Context;
import android.widget.Toast;

import com.yy.base.taskexecutor.YYTaskExecutor;

/** Toasts, shown on the main thread. */
public final class ToastUtils {
    private ToastUtils() {
    }

    public static void showToast(Context context, String msg, int duration) {
        // Posted even on the main thread, so the toast shows after the current message finishes.
        YYTaskExecutor.postToMainThread(() -> Toast.makeText(context, msg, duration).show());
    }

    public static void showToast(Context context, int resId, int duration) {
        showToast(context, context.getString(resId), duration);
    }
}
