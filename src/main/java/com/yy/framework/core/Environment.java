package com.yy.framework.core;

import android.app.Activity;
import android.content.Context;

import com.yy.framework.core.ui.WindowManager;

/** What the app gives its modules: the context, the activity (the app's window) and its window manager. */
public class Environment {
    private final Context context;
    private Activity activity;
    /**
     * WindowManager's constructor only stores this, so the unset context is never read.
     */
    private final WindowManager windowManager = new WindowManager(this);

    public Environment(Context context) {
        this.context = context;
    }

    public void setActivity(Activity activity) {
        // Passing null makes getContext fall back to the application context.
        this.activity = activity;
    }

    /** The activity once there is one, else the application context. */
    public Context getContext() {
        return activity != null ? activity : context;
    }

    public Activity getActivity() {
        return activity;
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }
}
