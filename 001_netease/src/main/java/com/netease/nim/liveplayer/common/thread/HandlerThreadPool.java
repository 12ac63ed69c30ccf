/*
 * Lazy singleton mapping names to started HandlerThreads, so callers sharing a name post to one
 * looper thread. A thread lives until release quits it and drops the entry; a later getHandler
 * with that name starts a fresh thread.
 */
package com.netease.nim.liveplayer.common.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.HashMap;

public final class HandlerThreadPool {
	
	private static HandlerThreadPool instance;
	public synchronized static HandlerThreadPool getInstance() {
		if (instance == null) {
			instance = new HandlerThreadPool();
		}
		return instance;
	}
	
	private HandlerThreadPool() {}

	public final Handler getHandler(String name) {
		return new Handler(getOrCreateThread(name).getLooper());
	}
	
	private final HashMap<String, HandlerThread> threads = new HashMap<String, HandlerThread>();
	private HandlerThread getOrCreateThread(String tag) {
		// Holding the map lock across lookup, start and insert gives two concurrent callers with a
		// new name the same thread.
		synchronized (threads) {
			HandlerThread thread = threads.get(tag);
			if (thread == null) {
				thread = new HandlerThread(threadName(tag));
				thread.start();
				threads.put(tag, thread);
			}
			return thread;
		}
	}
	
	public void release(String name) {
		synchronized (threads) {
			HandlerThread thread = threads.remove(name);
			if (thread != null) {
				thread.quit();
			}
		}
	}
	
	private static String threadName(String name) {
		// Only the thread name is defaulted; null and "" stay separate map keys.
		return "HT-" + (TextUtils.isEmpty(name) ? "Default" : name);
	}
}
