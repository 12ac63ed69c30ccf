/*
 * Queues log calls onto one background thread, where the current log file is rotated once it grows
 * too large, entries are echoed to Logcat, and formatted entries are handed to a subclass's write.
 * configure must run first: it sets filePath, the levels, the filter and the size limits, then
 * queues a first trim. Until filePath is set, log drops every message. With a single thread, trim,
 * write and close run one at a time in submission order, while the static listener is called on
 * the caller's thread.
 */
package com.netease.neliveplayer.logging;

import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.netease.neliveplayer.proxy.log.writer.util.LogFileUtils;
import com.netease.neliveplayer.sdk.NELivePlayer;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 异步输出
 */
public abstract class AsyncLogger {
    /**
     * Size in bytes above which the file is rotated; configure turns zero or less into 8 MiB
     * (8388608 bytes).
     */
    public long maxFileSize;
    /**
     * Read by trim implementations; configure turns zero or less into 4 MiB (4194304 bytes).
     */
    public long targetSize;
    public boolean shrinkOnRotate;

    /**
     * Lowest Android priority printed to Logcat and sent to the listener; a message passes when
     * its level is at least this value.
     */
    public int consoleLevel = Log.DEBUG;
    public int fileLevel = Log.DEBUG;

    public LogFilter filter;

    /**
     * One worker thread, so queued tasks never overlap and run in the order they were submitted.
     */
    public final Executor executor = Executors.newSingleThreadExecutor();
    public String logName;
    public String filePath;
    public static boolean logListenerEnabled = true;
    /**
     * Static, so setting it through any instance replaces it for all loggers.
     */
    public static NELivePlayer.OnLogListener logListener;

    public void setLogListener(NELivePlayer.OnLogListener listener) {
        logListener = listener;
    }

    public void configure(String logName, int consoleLevel, int fileLevel,
                          long maxFileSize, long targetSize, boolean shrinkOnRotate,
                          LogFilter filter) {

        this.logName = logName;
        this.filePath = LogFileUtils.resolveLogFilePath(logName);
        this.consoleLevel = consoleLevel;
        this.fileLevel = fileLevel;
        this.filter = filter;
        this.maxFileSize = maxFileSize;
        this.targetSize = targetSize;
        this.shrinkOnRotate = shrinkOnRotate;

        if (this.maxFileSize <= 0) {
            this.maxFileSize = 8 * 1024 * 1024;
        }

        if (this.targetSize <= 0) {
            this.targetSize = 4 * 1024 * 1024;
        }

        // Runs trim on the executor after any earlier queued task, so trim never overlaps a write.
        execute(new Runnable() {
            @Override
            public void run() {
                trim(shrinkOnRotate);
            }
        });
    }

    public abstract void trim(boolean shrink);

    public abstract void write(String logString);

    public abstract void close();

    public void info(String tag, String msg) {
        info(tag, msg, null);
    }

    public void info(String tag, String msg, Throwable tr) {
        log(Log.INFO, tag, msg, tr);
    }

    public void verbose(String tag, String msg) {
        verbose(tag, msg, null);
    }

    public void verbose(String tag, String msg, Throwable tr) {
        log(Log.VERBOSE, tag, msg, tr);
    }

    public void error(String tag, String msg) {
        error(tag, msg, null);
    }

    public void error(String tag, String msg, Throwable tr) {
        log(Log.ERROR, tag, msg, tr);
    }

    public void debug(String tag, String msg) {
        debug(tag, msg, null);
    }

    public void debug(String tag, String msg, Throwable tr) {
        log(Log.DEBUG, tag, msg, tr);
    }

    public void warn(String tag, String msg) {
        warn(tag, msg, null);
    }

    public void warn(String tag, String msg, Throwable tr) {
        log(Log.WARN, tag, msg, tr);
    }

    public final void log(final int level, final String tag, final String msg, final Throwable tr) {
        // filePath is empty until configure resolves it, so earlier calls are dropped, listener
        // callback included; empty messages are dropped too.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(msg)) {
            return;
        }

        // Read here on the caller's thread; inside the task they would describe the executor
        // thread instead.
        final int pid = Process.myPid();
        final long tid = Thread.currentThread().getId();

        execute(new Runnable() {
            @Override
            public void run() {
                // Rotate the log file once it grows past the size limit
                if (new File(filePath).length() > maxFileSize) {
                    // Closes the writer, resolves the path again from logName and trims, so later
                    // writes go to whatever file trim sets up.
                    AsyncLogger.this.close();
                    filePath = LogFileUtils.resolveLogFilePath(logName);
                    trim(shrinkOnRotate);
                }

                String time = LogFormatter.formatTime(System.currentTimeMillis());

                // Example: with consoleLevel DEBUG (3), a verbose call (2) is skipped but warn (5)
                // is printed; getStackTraceString gives an empty string when tr is null.
                if (consoleLevel <= level) {
                    Log.println(level, tag, tid + "/" + msg + '\n' + Log.getStackTraceString(tr));
                }

                // A null filter accepts every entry, and the filter is only asked after the level
                // check passes.
                if (fileLevel <= level && (filter == null || filter.accept())) {
                    String logString = LogFormatter.formatEntry(tag, time, pid, tid, msg, tr);
                    write(logString);
                }
            }
        });

        // Runs at once on the caller's thread, possibly before the queued task, and is gated by
        // the console level, not the file level.
        if (logListenerEnabled && logListener != null && consoleLevel <= level) {
            logListener.onLog(level, tag, msg);
        }
    }

    public final void execute(Runnable command) {
        executor.execute(command);
    }

    public interface LogFilter {
        boolean accept();
    }
}
