/*
 * Keeps one started HandlerThread per name in a lazily created singleton, so callers using the
 * same name post work to the same background thread. getHandler returns a new Handler on every
 * call, bound to that thread's looper. No shown code quits a thread or removes it from the map.
 */
package com.netease.neliveplayer.util.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.HashMap;

public final class HandlerThreadPool {

    private static HandlerThreadPool instance =null ;

    public static synchronized HandlerThreadPool getInstance() {
        if(instance == null)
            instance = new HandlerThreadPool();
        return instance;
    }

    private HandlerThreadPool(){}

    public final Handler getHandler(String name) {
        return new Handler(getThread(name).getLooper());
    }

    private final HashMap<String,HandlerThread> threads = new HashMap<String,HandlerThread>();
    
    private final HandlerThread getThread(String name) {
        synchronized (threads) {
            HandlerThread t = threads.get(name);
            if(t == null) {
                // Null and empty names are separate keys, but both threads get the name
                // "HT-Default".
                t = new HandlerThread("HT-" + (TextUtils.isEmpty(name) ? "Default" : name));
                t.start();
                threads.put(name, t);
            }
            return t;
        }
    }

}
