package com.yy.framework.core.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.yy.base.logger.MLog;
import com.yy.framework.core.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's windows inside the activity's content view. The external layer is the content view
 * itself: views added there sit above the windows. Main thread only.
 */
public class WindowManager {
    private final Environment env;
    private final List<AbstractWindow> windows = new ArrayList<>();

    public WindowManager(Environment env) {
        this.env = env;
    }

    private ViewGroup content() {
        Activity a = env.getActivity();
        // Null before an activity is set; every method then does nothing but log or return.
        return a == null ? null : a.findViewById(android.R.id.content);
    }

    /** Shows the window above the others; it becomes the current window. */
    public void pushWindow(AbstractWindow window) {
        ViewGroup content = content();
        if (content != null) {
            // Added last, so this window draws above everything already in the content view.
            content.addView(window);
            windows.add(window);
        }
    }

    public AbstractWindow getCurrentWindow() {
        return windows.isEmpty() ? null : windows.get(windows.size() - 1);
    }

    public void addExtLayerContent(View view) {
        ViewGroup content = content();
        if (content == null) {
            MLog.error("WindowManager", "addExtLayerContent without an activity");
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Children draw in add order, so a window pushed after this covers it.
        content.addView(view);
    }

    public void removeExtLayerContent(View view) {
        ViewGroup content = content();
        if (content != null) {
            content.removeView(view);
        }
    }
}
