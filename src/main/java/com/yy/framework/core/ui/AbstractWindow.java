package com.yy.framework.core.ui;

import android.content.Context;
import android.widget.FrameLayout;

/** One full-screen window of the app; its type tells statistics which page the user is on. */
public class AbstractWindow extends FrameLayout {
    private final int windowType;

    public AbstractWindow(Context context, int windowType) {
        super(context);
        // Fixed for the window's life; pages of different types need separate windows.
        this.windowType = windowType;
    }

    public int getWindowType() {
        return windowType;
    }
}
