/*
 * Gives out started HandlerThreads by name from one shared manager. Each name gets its thread on
 * first request, and later requests reuse that thread. getHandler wraps that thread's looper in a
 * new Handler on every call, so handlers made for the same name post to the same thread. Nothing
 * in this class quits the threads.
 */
package com.netease.neliveplayer.util.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.HashMap;

public final class HandlerThreadManager {

    private static final String DEFAULT_NAME = "Default";
    public static HandlerThreadManager instance;
    /**
     * The map key is the caller's name, not the built thread name. Null and "" are distinct keys,
     * yet both produce threads named "HT-Default".
     */
    public final HashMap<String, HandlerThread> threads = new HashMap<>();

    public synchronized static HandlerThreadManager getInstance() {
        if (instance == null)
            instance = new HandlerThreadManager();
        return instance;
    }

    public static final String buildThreadName(String name) {
        // For example, "decode" gives "HT-decode" and "" gives "HT-Default".
        return "HT-" + (TextUtils.isEmpty(name) ? DEFAULT_NAME : name);
    }

    public final Handler getDefaultHandler() {
        return getHandler(DEFAULT_NAME);
    }

    public final Handler getHandler(String handlerName) {
        // Each call returns a new Handler, but all handlers for one name share the same looper and
        // so run on the same thread.
        return new Handler(getHandlerThread(handlerName).getLooper());
    }

    public final HandlerThread getHandlerThread(String handlerName) {
        // Locking the map makes check, start and put one step, so two callers asking for a new
        // name cannot start two threads.
        synchronized (this.threads) {
            HandlerThread currentHT = this.threads.get(handlerName);
            if (currentHT == null) {
                currentHT = new HandlerThread(buildThreadName(handlerName));
                currentHT.start();
                this.threads.put(handlerName, currentHT);
            }
            return currentHT;
        }
    }
}
