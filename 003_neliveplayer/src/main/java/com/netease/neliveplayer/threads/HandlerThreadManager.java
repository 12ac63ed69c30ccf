/*
 * Keeps one started HandlerThread per caller-chosen name and hands out Handlers bound to that
 * thread's Looper. getHandlerThread creates and starts a thread the first time a name is asked for
 * and returns the same thread afterwards. getHandler builds a fresh Handler on that looper on
 * every call. Nothing here quits or removes the threads.
 */
package com.netease.neliveplayer.threads;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.HashMap;

public final class HandlerThreadManager {
    private static final String HANDLER_THREAD_PREFIX = "HT-";

    public final HashMap<String/* name */, HandlerThread> handlerThreads;

    public static synchronized HandlerThreadManager getInstance() {
        if(null == instance)
            instance = new HandlerThreadManager();
        return instance;
    }

    public HandlerThreadManager() {
        handlerThreads = new HashMap<String, HandlerThread>();
    }

    public static HandlerThreadManager instance = null;

    /**
     * Null and empty names both give "HT-Default", while "decode" gives "HT-decode".
     */
    public static final String buildThreadName(String threadName) {
        return HANDLER_THREAD_PREFIX
                + (TextUtils.isEmpty(threadName) ? "Default" : threadName);
    }

    public final Handler getHandler(String threadName) {
        return new Handler(getHandlerThread(threadName).getLooper());
    }

    public final HandlerThread getHandlerThread(String threadName) {
        synchronized (handlerThreads) {
            final HandlerThread handlerThread;
            // Checking and inserting under one lock stops two callers with the same name from
            // starting two threads. Null and "" remain separate keys, though both threads are
            // named "HT-Default".
            if (!handlerThreads.containsKey(threadName)) {
                handlerThread = new HandlerThread(buildThreadName(threadName));
                handlerThread.start();
                handlerThreads.put(threadName, handlerThread);
            } else
                handlerThread = handlerThreads.get(threadName);

            return handlerThread;
        }
    }
}
