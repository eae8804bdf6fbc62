/*
 * Binds a target's annotated methods to KvoSource objects through one observer per source class
 * name. Methods are found by reflection over the target class and its superclasses, then cached.
 * singleBindSourceTo swaps in a new source for each matching annotation class and replays that
 * source's current values. Changes then run the matching methods on the thread set by the
 * annotation. clearKvoConnection detaches a source, and calls still queued for it are dropped.
 */
package com.yy.base.event.kvo.helper;

import com.yy.base.event.kvo.KvoEventIntent;
import com.yy.base.event.kvo.KvoMethodAnnotation;
import com.yy.base.event.kvo.KvoSource;
import com.yy.base.taskexecutor.YYTaskExecutor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Connects a target's @KvoMethodAnnotation methods to sources. One source per source class at a
 * time, keyed by the annotation's sourceClass name.
 */
public class KvoBinder {
    private final Object target;
    /**
     * Filled once by methods(); only read inside the synchronized bind, so the lazy fill is not
     * raced.
     */
    private List<Method> methods;
    private final Map<String, Binding> bindings = new HashMap<>();

    public KvoBinder(Object target) {
        this.target = target;
    }

    private List<Method> methods() {
        if (methods == null) {
            methods = new ArrayList<>();
            // The scan climbs superclasses up to Object, so annotated methods of a base class
            // count too; setAccessible allows private ones.
            for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.isAnnotationPresent(KvoMethodAnnotation.class)) {
                        m.setAccessible(true);
                        methods.add(m);
                    }
                }
            }
        }
        return methods;
    }

    /** Binds the source to the methods of its class, replacing the source bound before; fires current values. */
    public synchronized void singleBindSourceTo(KvoSource source) {
        // Groups methods by the fully qualified name of their sourceClass. A source matching
        // several annotated classes, such as a class and its base, gets one binding per name.
        Map<String, List<Method>> byKey = new HashMap<>();
        for (Method m : methods()) {
            Class<?> cls = m.getAnnotation(KvoMethodAnnotation.class).sourceClass();
            if (cls.isInstance(source)) {
                byKey.computeIfAbsent(cls.getName(), k -> new ArrayList<>()).add(m);
            }
        }
        for (Map.Entry<String, List<Method>> e : byKey.entrySet()) {
            Binding old = bindings.get(e.getKey());
            // Rebinding the source that is already bound keeps the binding and does not replay
            // values.
            if (old != null && old.source == source) {
                continue;
            }
            // Any other source under this key is detached first, so at most one source per key is
            // observed.
            clearKvoConnection(e.getKey());
            Binding b = new Binding(source, e.getValue());
            bindings.put(e.getKey(), b);
            source.addObserver(b);
            // A LinkedHashSet replays each name once, even if several methods watch it;
            // onValueChanged already calls every method for that name.
            Set<String> names = new LinkedHashSet<>();
            for (Method m : e.getValue()) {
                names.add(m.getAnnotation(KvoMethodAnnotation.class).name());
            }
            for (String name : names) {
                Object v = source.getValue(name);
                // Only non-null current values are replayed, with oldValue null. A name never set
                // gives no initial call.
                if (v != null) {
                    b.onValueChanged(source, name, null, v);
                }
            }
        }
    }

    /**
     * The key is the sourceClass's getName(), e.g. "com.example.Foo", not its simple name.
     */
    public synchronized void clearKvoConnection(String key) {
        Binding b = bindings.remove(key);
        if (b != null) {
            // Cleared before removing the observer so that calls already posted to the main thread
            // see it and skip.
            b.active = false;
            b.source.removeObserver(b);
        }
    }

    private final class Binding implements KvoSource.Observer {
        final KvoSource source;
        final List<Method> methods;
        volatile boolean active = true;

        Binding(KvoSource source, List<Method> methods) {
            this.source = source;
            this.methods = methods;
        }

        @Override
        public void onValueChanged(KvoSource src, String name, Object oldValue, Object newValue) {
            KvoEventIntent intent = new KvoEventIntent(src, oldValue, newValue);
            for (Method m : methods) {
                KvoMethodAnnotation a = m.getAnnotation(KvoMethodAnnotation.class);
                if (!a.name().equals(name)) {
                    continue;
                }
                // thread 1 posts from a background thread but runs directly when already on the
                // main thread; any other value always runs on the changing thread.
                if (a.thread() == 1 && !YYTaskExecutor.isMainThread()) {
                    YYTaskExecutor.postToMainThread(() -> call(m, intent));
                } else {
                    call(m, intent);
                }
            }
        }

        private void call(Method m, KvoEventIntent intent) {
            // A binding cleared after a call was posted drops that call.
            if (!active) {
                return;
            }
            try {
                m.invoke(target, intent);
            } catch (InvocationTargetException e) {
                // The method's own exception is rethrown unchecked as the cause, without the
                // reflection wrapper.
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
