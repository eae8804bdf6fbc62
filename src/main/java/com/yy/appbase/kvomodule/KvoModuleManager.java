/*
 * A process-wide registry mapping an interface to the one module object that serves it.
 */
package com.yy.appbase.kvomodule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The app's data modules by interface, registered at start. */
public final class KvoModuleManager {
    private static final Map<Class<?>, Object> MODULES = new ConcurrentHashMap<>();

    private KvoModuleManager() {
    }

    public static <T> void registerModule(Class<T> cls, T module) {
        // A second registration for the same class replaces the first. ConcurrentHashMap rejects a
        // null module with a NullPointerException.
        MODULES.put(cls, module);
    }

    public static <T> T getModule(Class<T> cls) {
        // Returns null when nothing is registered; the cast throws if the stored object is not a
        // cls.
        return cls.cast(MODULES.get(cls));
    }
}
