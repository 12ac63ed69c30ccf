/*
 * Queues each log call as a task on a single-thread executor; that task rotates the file once it
 * grows past maxLength, echoes the message to logcat and passes a formatted line to the subclass's
 * writeLine. Subclasses supply writeLine, onRotate and release, which run on that executor thread
 * when called from log. The static listener is told of each accepted message on the caller's own
 * thread.
 */
package com.netease.neliveplayer.proxy.log.writer;

import android.text.TextUtils;
import android.util.Log;

import com.netease.neliveplayer.proxy.log.writer.util.LogFileUtils;
import com.netease.neliveplayer.sdk.NELivePlayer;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class BaseLogWriter {
    private static NELivePlayer.OnLogListener logListener;
    private static boolean enabled = true;
    public int logLevel = 3;
    public int fileLevel = 3;
    public String backupPath;
    public String filePath;
    public long maxLength;
    public long keepSize;
    public boolean shrink;
    public LogFilter filter;
    /**
     * One worker thread runs the queued tasks in submission order, so rotation and writes queued
     * through log or post never overlap.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    public static void setLogListener(NELivePlayer.OnLogListener listener) {
        logListener = listener;
    }

    abstract void writeLine(String line);

    abstract void onRotate(boolean shrink);

    abstract void release();

    public final void log(final int level, final String tag, final String msg) {
        // With no file path or an empty message, nothing is queued and the listener is not called.
        if (!TextUtils.isEmpty(this.filePath) && !TextUtils.isEmpty(msg)) {
            // pid and tid are read here on the caller's thread, because the queued task runs on
            // the executor thread and would otherwise report that thread's id.
            final int pid = android.os.Process.myPid();
            final long tid = Thread.currentThread().getId();
            this.post(new Runnable() {
                @Override
                public final void run() {
                    File file = new File(filePath);
                    // The steps stay in order: release closes the current target, the new path is
                    // resolved, then onRotate opens against that new filePath.
                    if (file.length() > maxLength) {
                        BaseLogWriter.this.release();
                        BaseLogWriter.this.filePath = LogFileUtils.resolveLogFilePath(backupPath);
                        BaseLogWriter.this.onRotate(shrink);
                    }

                    String time = LogFormatter.formatTime(System.currentTimeMillis());
                    StringBuilder text;
                    // Levels are Android log priorities, so logLevel 3 echoes debug (3) and info
                    // (4) but drops verbose (2); fileLevel gates file output the same way.
                    if (BaseLogWriter.this.logLevel <= level) {
                        text = new StringBuilder();
                        text.append(tid).append("/").append(msg).append('\n').append(Log.getStackTraceString(null));
                        Log.println(level, tag, text.toString());
                    }

                    if (BaseLogWriter.this.fileLevel <= level && (filter == null || filter.isEnabled())) {
                        BaseLogWriter.this.writeLine(LogFormatter.formatLine(tag, time, pid, tid, msg, null));
                    }

                }
            });
            // The listener fires synchronously, usually before the queued task has written the
            // line.
            if (enabled && BaseLogWriter.logListener != null) {
                if (this.logLevel <= level) {
                    BaseLogWriter.logListener.onLog(level, tag, msg);
                }
            }

        }
    }

    public final void post(Runnable r) {
        this.executor.execute(r);
    }

    public final void info(String tag, String msg) {
        this.log(4, tag, msg);
    }

    public final void debug(String tag, String msg) {
        this.log(3, tag, msg);
    }

    public interface LogFilter {
        boolean isEnabled();
    }
}
