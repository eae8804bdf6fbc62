package com.yy.base.event.kvo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of an object whose named values can be observed: setValue stores a value and, when it
 * changed, tells every observer (KvoBinder) on the calling thread.
 */
public class KvoSource {
    public interface Observer {
        void onValueChanged(KvoSource source, String name, Object oldValue, Object newValue);
    }

    private final Map<String, Object> values = new HashMap<>();
    /**
     * Copy-on-write lets an observer add or remove observers while being notified.
     */
    private final List<Observer> observers = new CopyOnWriteArrayList<>();

    public void setValue(String name, Object value) {
        Object old;
        synchronized (values) {
            // Only the map access is locked; observers run outside the lock, so they may call
            // getValue.
            old = values.put(name, value);
        }
        // An equal value notifies no one; setting null stores null.
        if (Objects.equals(old, value)) {
            return;
        }
        for (Observer o : observers) {
            o.onValueChanged(this, name, old, value);
        }
    }

    public Object getValue(String name) {
        synchronized (values) {
            return values.get(name);
        }
    }

    public void addObserver(Observer o) {
        observers.add(o);
    }

    public void removeObserver(Observer o) {
        observers.remove(o);
    }
}
