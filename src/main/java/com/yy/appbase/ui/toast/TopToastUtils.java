/*
 * Builds a full-width toast pinned to the top of the screen. It is a white-text TextView with a
 * coloured background and an optional leading app icon. Every call posts its work to the main
 * thread, so even a main-thread caller sees the toast only after its current task ends.
 */
package com.yy.appbase.ui.toast;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.base.env.RuntimeContext;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.ResolutionUtils;

/** Toasts at the top of the screen on a coloured bar, shown on the main thread. */
public final class TopToastUtils {
    /**
     * Opaque ARGB background used by showErrorToast.
     */
    private static final int ERROR_COLOR = 0xFFE53935;

    private TopToastUtils() {
    }

    /** showIcon puts the app's icon before the text. */
    public static void showToast(String msg, int duration, int bgColor, boolean showIcon) {
        // Posted even when already on the main thread, so the view is always built there.
        YYTaskExecutor.postToMainThread(() -> {
            Context ctx = RuntimeContext.sApplicationContext;
            TextView text = new TextView(ctx);
            text.setText(msg);
            text.setTextColor(Color.WHITE);
            text.setBackgroundColor(bgColor);
            // The same 12dp padding goes on all four sides, converted to pixels for this screen.
            int pad = ResolutionUtils.dip2Px(12f);
            text.setPadding(pad, pad, pad, pad);
            if (showIcon) {
                // The application's launcher icon is drawn at its own size on the left of the
                // text.
                text.setCompoundDrawablesWithIntrinsicBounds(ctx.getApplicationInfo().icon, 0, 0, 0);
            }
            Toast toast = new Toast(ctx);
            toast.setView(text);
            toast.setDuration(duration);
            // FILL_HORIZONTAL stretches the bar across the screen width at the top, with no
            // offset.
            toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
            toast.show();
        });
    }

    public static void showErrorToast(String msg, int duration) {
        showToast(msg, duration, ERROR_COLOR, false);
    }
}
