/*
 * Keeps a list of observers per event id and delivers each Notification to them on the main
 * thread. A notification sent from another thread is posted there and delivered later.
 */
package com.yy.framework.core;

import com.yy.base.taskexecutor.YYTaskExecutor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** App-wide events: observers register per id and are told on the main thread. */
public final class NotificationCenter {
    private static final NotificationCenter GLOBAL = new NotificationCenter();
    private final Map<Integer, List<INotify>> observers = new ConcurrentHashMap<>();

    public static NotificationCenter getGlobalInstance() {
        return GLOBAL;
    }

    public void register(int id, INotify observer) {
        // A list is created for the id even when observer is null; a repeated observer is ignored,
        // so it is called once per event.
        List<INotify> list = observers.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>());
        if (observer != null && !list.contains(observer)) {
            list.add(observer);
        }
    }

    public void notify(Notification notification) {
        if (!YYTaskExecutor.isMainThread()) {
            YYTaskExecutor.postToMainThread(() -> notify(notification));
            return;
        }
        List<INotify> list = observers.get(notification.id);
        if (list != null) {
            // Copy-on-write lists let observers register during a delivery; the loop sees the list
            // as it was when it began.
            for (INotify o : list) {
                o.notify(notification);
            }
        }
    }
}
