/*
 * Gives a controller one place to reach the app. It keeps the Environment it was built with and
 * asks it for the activity and the current window. Services come from the static
 * ServiceManagerProxy and messages go to the global MsgDispatcher, so neither uses the
 * Environment.
 */
package com.yy.appbase.core;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.yy.appbase.service.IServiceManager;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.framework.core.Environment;
import com.yy.framework.core.INotify;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.Notification;
import com.yy.framework.core.ui.AbstractWindow;

/** Base of a controller: reaches the app through its Environment. */
public class DefaultController implements INotify {
    protected final Environment mEnvironment;
    /**
     * Taken from the Environment once, in the constructor; later changes to the Environment's
     * context are not seen here.
     */
    protected Context mContext;

    public DefaultController(Environment environment) {
        mEnvironment = environment;
        mContext = environment.getContext();
    }

    /**
     * Does nothing here; a subclass overrides it to handle the notifications it receives.
     */
    @Override
    public void notify(Notification notification) {
    }

    public Activity getActivity() {
        return mEnvironment.getActivity();
    }

    public IServiceManager getServiceManager() {
        return ServiceManagerProxy.getServiceManager();
    }

    public void sendMessage(Message msg) {
        MsgDispatcher.getInstance().sendMessage(msg);
    }

    public AbstractWindow getCurrentWindow() {
        return mEnvironment.getWindowManager().getCurrentWindow();
    }
}
