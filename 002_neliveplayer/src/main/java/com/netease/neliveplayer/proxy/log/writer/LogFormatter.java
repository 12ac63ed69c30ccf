/*
 * Formats timestamps and full log lines for the writers. formatTime keeps the last millisecond
 * value and its text in static fields, so repeated calls within one millisecond skip formatting.
 */
package com.netease.neliveplayer.proxy.log.writer;

import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class LogFormatter {
    private static final Date date = new Date();
    private static final DateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());
    private static final DateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    private static long lastTime;
    private static String lastTimeText;

    LogFormatter() {
    }

    /**
     * Two calls with the same millis return the same cached string; a new value overwrites the
     * shared date, lastTime and lastTimeText.
     */
    static String formatTime(long time) {
        if (time == lastTime) {
            return lastTimeText;
        } else {
            date.setTime(time);
            lastTime = time;
            return lastTimeText = timeFormat.format(date);
        }
    }

    /**
     * Example: time T, pid 100, tid 7, name "Log", msg "hi" gives "T: 100-7/Log: hi" ending in
     * CRLF; a non-null throwable adds its stack trace and another CRLF.
     */
    static String formatLine(String name, String time, int pid, long tid, String msg, Throwable e) {
        StringBuilder builder = new StringBuilder();
        builder.append(time).append(": ");
        builder.append(pid).append("-").append(tid).append("/").append(name).append(": ");
        builder.append(msg).append("\r\n");
        if (e != null) {
            builder.append(Log.getStackTraceString(e)).append("\r\n");
        }

        return builder.toString();
    }
}
