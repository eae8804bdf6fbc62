/*
 * Runs work on the main thread through a Handler on the main Looper, or on a cached pool of daemon
 * threads. Delayed background work waits as a message on a lazily started timer HandlerThread,
 * then goes to the pool. QueueExecutor layers a serial queue over that pool, drained by one pool
 * task at a time.
 */
package com.yy.base.taskexecutor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import com.yy.base.logger.MLog;

import java.util.ArrayDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's threads: the main thread (Looper.getMainLooper()) and a pool of background threads.
 * Delayed background tasks wait on a timer thread, then run in the pool.
 */
public final class YYTaskExecutor {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "YYTaskExecutor");
        t.setDaemon(true);
        return t;
    });
    private static Handler sMain;
    private static HandlerThread sTimerThread;
    private static Handler sTimer;

    private YYTaskExecutor() {
    }

    private static synchronized Handler main() {
        if (sMain == null || sMain.getLooper() != Looper.getMainLooper()) {
            sMain = new Handler(Looper.getMainLooper());
        }
        return sMain;
    }

    private static synchronized Handler timer() {
        // sTimer is tested first, so sTimerThread is only read after both were set together; a
        // dead timer thread is replaced.
        if (sTimer == null || !sTimerThread.isAlive()) {
            sTimerThread = new HandlerThread("YYTaskExecutor-timer");
            sTimerThread.start();
            sTimer = new Handler(sTimerThread.getLooper());
        }
        return sTimer;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void postToMainThread(Runnable task) {
        main().post(task);
    }

    public static void postToMainThread(Runnable task, long delayMillis) {
        main().postDelayed(task, delayMillis);
    }

    public static void removeRunnableFromMainThread(Runnable task) {
        main().removeCallbacks(task);
    }

    /** Runs the task on a background thread after delayMillis. */
    public static void execute(Runnable task, long delayMillis) {
        if (delayMillis <= 0) {
            POOL.execute(task);
        } else {
            // The wrapper lambda is the callback and the task is the message token, so removeTask
            // can drop it by token; with delayMillis 500 the task enters the pool 500 ms of uptime
            // later.
            timer().postAtTime(() -> POOL.execute(task), task, SystemClock.uptimeMillis() + delayMillis);
        }
    }

    /** Cancels a task still waiting, whether given to execute or posted to the main thread. */
    public static void removeTask(Runnable task) {
        // Only posts still waiting are removed; a task already handed to the pool still runs.
        timer().removeCallbacksAndMessages(task);
        main().removeCallbacks(task);
    }

    public static IQueueTaskExecutor createAQueueExcuter() {
        return new QueueExecutor();
    }

    private static final class QueueExecutor implements IQueueTaskExecutor {
        private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
        private boolean running;

        @Override
        public void execute(Runnable task, long delayMillis) {
            if (delayMillis > 0) {
                // A delayed task joins the queue only once its delay ends, behind whatever was
                // queued before then.
                YYTaskExecutor.execute(() -> execute(task, 0), delayMillis);
                return;
            }
            synchronized (this) {
                tasks.add(task);
                // A drain is already running and will reach this task; testing and setting running
                // under one lock keeps to a single drain.
                if (running) {
                    return;
                }
                running = true;
            }
            POOL.execute(this::drain);
        }

        private void drain() {
            while (true) {
                Runnable task;
                synchronized (this) {
                    task = tasks.poll();
                    if (task == null) {
                        // Cleared under the same lock as add, so a task added after this point
                        // starts a new drain instead of being stranded.
                        running = false;
                        return;
                    }
                }
                try {
                    task.run();
                } catch (RuntimeException e) {
                    // A failing task is logged and the loop goes on with the next one.
                    MLog.error("QueueExecutor", e);
                }
            }
        }
    }
}
