package com.yy.base.taskexecutor;

/** Runs its tasks one at a time, in the order they fall due, on a background thread. */
public interface IQueueTaskExecutor {
    /**
     * A delay above zero holds the task back before it joins the queue.
     */
    void execute(Runnable task, long delayMillis);
}
