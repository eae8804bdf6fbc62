package com.yy.appbase.service;

import com.yy.framework.core.Environment;

/** The app's services by interface: each is built by its creator when first asked for, then kept. */
public interface IServiceManager {
    <T> void setService(Class<T> cls, IServiceCreator<T> creator);

    <T> T getService(Class<T> cls);

    /**
     * serviceManager lets a creator fetch the other services it needs.
     */
    interface IServiceCreator<T> {
        T createService(Environment env, IServiceManager serviceManager);
    }
}
