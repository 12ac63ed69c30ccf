/*
 * Writes tagged messages to logcat and, once a directory is set, appends them to a timestamped
 * file. init stores the directory and threshold and fixes the file name; until it runs,
 * logDirectory is null and nothing reaches a file. Every public level method funnels into log,
 * which queues a task on one background thread, so the caller never blocks on disk and entries
 * keep submission order. logLevel, logDirectory and logFileName are static state read by that
 * thread, and disable raises the threshold to stop file output.
 */
package com.netease.neliveplayer.util.logging;

import android.text.TextUtils;
import android.util.Log;

import com.netease.neliveplayer.util.storage.StorageManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 文件Logger
 */
public final class FileLogger {

    /**
     * Used only inside tasks running on the single executor thread.
     */
    private static final DateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());
    private static final DateFormat fileNameFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
    /**
     * One worker thread, so queued entries are written in the order they were logged.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Threshold for file output only; logcat receives every entry. The default DEBUG (3) also
     * admits INFO, WARN and ERROR.
     */
    private static int logLevel = Log.DEBUG;
    private static String logDirectory;
    private static String logFileName;

    public static void init(String logPath, int logLevel) {
        FileLogger.logDirectory = logPath;
        FileLogger.logLevel = logLevel;

        StringBuilder sb = new StringBuilder();
        // The name is fixed here, so calling init again starts a new file.
        sb.append(fileNameFormat.format(new Date()));
        sb.append(".log");
        logFileName = sb.toString();
    }

    public static void info(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void error(String tag, String msg) {
        error(tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable throwable) {
        log(Log.ERROR, tag, msg, throwable);
    }

    public static void debug(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    private static void log(final int level, final String tag, final String msg, final Throwable throwable) {
        // Time and thread id are captured on the caller's thread because the task runs later on
        // the executor thread, whose id and clock would mislead.
        final long timestamp = System.currentTimeMillis();
        final long threadId = Thread.currentThread().getId();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String time = timeFormat.format(new Date(timestamp));
                // Logcat output ignores logLevel and logDirectory; with a null throwable the
                // stack-trace string is empty.
                Log.println(level, tag, threadId + "/" + msg + '\n' + Log.getStackTraceString(throwable));
                // Example: logLevel WARN (5) accepts ERROR (6) and WARN but drops INFO (4).
                if (logLevel <= level) {
                    if (!TextUtils.isEmpty(logDirectory)) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(time);
                        sb.append(": ");
                        sb.append(tag);
                        sb.append(": ");
                        sb.append(msg);
                        sb.append("\n");
                        if (throwable != null) {
                            sb.append(Log.getStackTraceString(throwable));
                            sb.append("\n");
                        }
                        appendToFile(sb.toString(), getLogFilePath());
                    }
                }
            }
        });
    }

    public static void disable() {
        // ASSERT (7) is above every level the shown methods use, so file output stops while logcat
        // output continues.
        logLevel = Log.ASSERT;
    }

    private static boolean appendToFile(String logMessage, String fileName) {
        if (TextUtils.isEmpty(logMessage)) {
            return false;
        }

        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        StorageManager.getInstance().onGranted();

        BufferedWriter bufferedWriter = null;
        // Becomes true only after write, flush and close all succeed. Errors are printed, not
        // rethrown, so a failing write never reaches the logging caller.
        boolean success = false;
        try {
            bufferedWriter = new BufferedWriter(new FileWriter(fileName, true));

            bufferedWriter.write(logMessage);
            bufferedWriter.flush();
            bufferedWriter.close();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases the file handle when writing threw before close was reached.
            try {
                if (bufferedWriter != null) {
                    bufferedWriter.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return success;
    }


    public static String getLogFilePath() {
        File logPath = new File(logDirectory); // 获取目录

        // Creates missing directories on every call; the mkdirs result is not checked, so a
        // failure surfaces when FileWriter opens the path.
        if (!logPath.exists()) { // 创建目录
            logPath.mkdirs();
        }

        StringBuilder sb = new StringBuilder();
        // Adds a separator only when missing: "logs" and "logs/" both give "logs/" followed by the
        // file name.
        sb.append(logDirectory).append(logDirectory.endsWith("/") ? "" : "/").append(logFileName);
        return sb.toString();
    }
}
