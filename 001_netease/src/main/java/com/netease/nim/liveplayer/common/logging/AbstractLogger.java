/*
 * Base logger that stamps each message with time and thread id on the caller's thread, then queues
 * it on one single-thread executor. That thread echoes the message to logcat and passes formatted
 * text to the subclass's writeLog. The shrink task queued by init and all later writes run in
 * submission order on that same thread. While logPath is empty, messages are dropped.
 */
package com.netease.nim.liveplayer.common.logging;

import android.text.TextUtils;
import android.util.Log;

import com.netease.nim.liveplayer.common.logging.file.LogFileWriter;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class AbstractLogger {
	
	String logPath;
	int maxFileSize;
	int maxCacheSize;
	
	private int level = Log.DEBUG;
	private LogFilter filter;
	
	private final Executor executor = Executors.newSingleThreadExecutor();
	
	public void init(String directory, String userId, int level, int maxFileSize, int maxCacheSize, final boolean shrink, LogFilter filter) {
		this.logPath = LogFileWriter.buildPath(directory, userId);
		this.level = level;
		this.filter = filter;

		this.maxFileSize = maxFileSize;
		this.maxCacheSize = maxCacheSize;
		
		// Zero or negative limits fall back to 8 MiB per file and 4 MiB of cache.
		if (this.maxFileSize <= 0) {
			this.maxFileSize = 8*1024*1024;
		}		
		if (this.maxCacheSize <= 0) {
			this.maxCacheSize = 4*1024*1024;
		}
		
		post(new Runnable() {
			@Override
			public void run() {
				onShrinkLog(shrink);
			}
		});
	}
	
	abstract void onShrinkLog(boolean shrink);
		
	private void log(final int priority, final String tag, final String msg, final Throwable throwable) {
		if (TextUtils.isEmpty(this.logPath)) return;
		if (TextUtils.isEmpty(msg)) return;
		
		// Captured before queuing, so the stamp shows when the caller logged rather than when the
		// worker got to it.
		final long time = System.currentTimeMillis();
		final long threadId = Thread.currentThread().getId();
		post(new Runnable() {
			@Override
			public void run() {
				String timeText = LogFormatter.formatTime(time);
				Log.println(priority, tag, threadId + "/" + msg + '\n' + Log.getStackTraceString(throwable)); // android std output
				
				// Priority constants rise with severity (DEBUG 3, INFO 4, ERROR 6), so the default
				// DEBUG level lets both info and error reach the file. A null filter counts as
				// enabled.
				if (level <= priority && (filter == null || filter.isEnabled())) { // log file
					String logText = LogFormatter.format(tag, timeText, msg, throwable);
					writeLog(logText);
				}
			}

		});
	}

    private void post(Runnable task) {
        executor.execute(task);
    }

	abstract void writeLog(String logText);

	public void info(String tag, String msg) {
		info(tag, msg, null);
	}
	
	public void info(final String tag, final String msg, final Throwable throwable) {
		log(Log.INFO, tag, msg, throwable);
	}

	public void error(final String tag, final String msg) {
		this.error(tag, msg, null);
	}

	public void error(String tag, String msg, Throwable e) {
		log(Log.ERROR, tag, msg, e);
	}

	public interface LogFilter {

		boolean isEnabled();

	}
	
}
