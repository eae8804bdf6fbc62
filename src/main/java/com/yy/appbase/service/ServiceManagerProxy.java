package com.yy.appbase.service;

/** Static access to the app's service manager, set once at start. */
public final class ServiceManagerProxy {
    private static volatile IServiceManager sManager;

    private ServiceManagerProxy() {
    }

    public static void setup(IServiceManager manager) {
        sManager = manager;
    }

    public static IServiceManager getServiceManager() {
        return sManager;
    }

    public static <T> T getService(Class<T> cls) {
        // Before setup has run sManager is null, so this throws NullPointerException.
        return sManager.getService(cls);
    }
}
