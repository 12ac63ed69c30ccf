/*
 * Lazily creates one singleton that keeps one started HandlerThread per string id, so every
 * Handler returned for the same id posts to the same background looper; lookup and creation happen
 * under a lock on the shared map.
 */
package com.netease.neliveplayer.util.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Description: 按功能维护HandlerThread实例，使用Handler进行操作。每个功能对应一个唯一的id来获取。<br>
 */

public final class HandlerThreadPool {

    // Thread id type
    public static final String ID_DEFAULT = "Default";


    private static HandlerThreadPool sInstance;

    public static synchronized HandlerThreadPool getInstance() {
        if (sInstance == null) {
            sInstance = new HandlerThreadPool();
        }
        return sInstance;
    }

    private HandlerThreadPool() {
    }

    public final Handler getHandler(String id) {

        return new Handler(getHandlerThread(id).getLooper());
    }

    /**
     * 获取HandlerThread实例
     */
    private final HandlerThread getHandlerThread(String id) {

        HandlerThread handlerThread;
        synchronized (threads) {
            handlerThread = threads.get(id);
            if (handlerThread == null) {
                // Null or empty ids are named with the default id, but the map key stays the raw
                // id, so null and "" still get separate threads.
                handlerThread = new HandlerThread("HT-" + (TextUtils.isEmpty(id) ? ID_DEFAULT : id));
                handlerThread.start();
                threads.put(id, handlerThread);
            }
        }
        return handlerThread;
    }

    private final HashMap<String, HandlerThread> threads = new HashMap<String, HandlerThread>();
}
