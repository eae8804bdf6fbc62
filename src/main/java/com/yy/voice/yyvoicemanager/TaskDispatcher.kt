package com.yy.voice.yyvoicemanager

import android.os.Handler
import android.os.HandlerThread

/**
 * The voice task thread: one serial worker, so posted tasks run one at a time in the order they
 * were posted.
 */
object TaskDispatcher {
    /**
     * The thread starts on the first post and nothing here ever quits it.
     */
    private val handler by lazy { Handler(HandlerThread("voice-task").apply { start() }.looper) }

    fun post(task: Runnable) {
        handler.post(task)
    }

    fun post(block: () -> Unit) {
        handler.post(block)
    }
}
