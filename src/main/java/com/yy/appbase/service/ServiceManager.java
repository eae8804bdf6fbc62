/*
 * Builds each registered service lazily on first request and keeps it. It passes its Environment
 * and itself to the creator so that one service can fetch others. All access is synchronized on
 * this manager.
 */
package com.yy.appbase.service;

import com.yy.framework.core.Environment;

import java.util.HashMap;
import java.util.Map;

public class ServiceManager implements IServiceManager {
    private final Environment env;
    /**
     * Creators and built services are keyed by the same class; a service is only put in services
     * once a creator has run.
     */
    private final Map<Class<?>, IServiceCreator<?>> creators = new HashMap<>();
    private final Map<Class<?>, Object> services = new HashMap<>();

    public ServiceManager(Environment env) {
        this.env = env;
    }

    @Override
    public synchronized <T> void setService(Class<T> cls, IServiceCreator<T> creator) {
        creators.put(cls, creator);
        services.remove(cls);
    }

    /** The service, built on the first call by its creator; null when none is registered. */
    @Override
    public synchronized <T> T getService(Class<T> cls) {
        Object service = services.get(cls);
        // A creator that returned null leaves a null entry, so the next call runs the creator
        // again. The lock is reentrant, so a creator may call getService on the same thread.
        if (service == null && creators.containsKey(cls)) {
            service = creators.get(cls).createService(env, this);
            services.put(cls, service);
        }
        return cls.cast(service);
    }
}
