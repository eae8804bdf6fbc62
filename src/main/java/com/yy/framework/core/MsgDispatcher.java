package com.yy.framework.core;

import android.os.Message;

import com.yy.base.taskexecutor.YYTaskExecutor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Routes messages (Message.what) to the one handler that registered for them. */
public final class MsgDispatcher {
    public interface Handler {
        /** Handles msg; the result is the answer of sendMessageSync. */
        Object handleMessage(Message msg);
    }

    private static final MsgDispatcher INSTANCE = new MsgDispatcher();
    private final Map<Integer, Handler> handlers = new ConcurrentHashMap<>();

    public static MsgDispatcher getInstance() {
        return INSTANCE;
    }

    public void registerMessage(int what, Handler handler) {
        // A later registration for the same what replaces the earlier handler.
        handlers.put(what, handler);
    }

    /** Handles the message now and returns the handler's answer, or null when no one handles it. */
    public Object sendMessageSync(int what) {
        Handler h = handlers.get(what);
        // Runs on the caller's thread; the Message carries only what, and obj is null.
        return h == null ? null : h.handleMessage(Message.obtain(null, what));
    }

    /** Handles the message later on the main thread. */
    public void sendMessage(Message msg) {
        Handler h = handlers.get(msg.what);
        // The handler is picked at send time; with none registered the message is dropped.
        if (h != null) {
            YYTaskExecutor.postToMainThread(() -> h.handleMessage(msg));
        }
    }
}
