/*
 * Formats timestamps and whole file log lines, sharing one Date and DateFormat and caching the
 * text for the last formatted millisecond.
 */
package com.netease.neliveplayer.logging;

import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogFormatter {
    public static final DateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", java.util.Locale.getDefault());
    public static final Date date = new Date();

    public static long lastTime = 0;
    public static String lastTimeText;

    public static String formatTime(long time) {

        // Cache the last formatted time.
        if (time == lastTime)
            return lastTimeText;

        // A new millisecond resets the shared Date and refreshes both cache fields before
        // formatting.
        date.setTime(time);
        lastTime = time;
        return lastTimeText = timeFormat.format(date);

    }

    public static String formatEntry(String tag, String time, int pid, long tid, String msg, Throwable tr) {

        StringBuilder sb = new StringBuilder();

        // Example: pid 123, tid 7, tag "Log" and msg "hi" give "<time>: 123-7/Log: hi" followed by
        // CRLF.
        sb.append(time).append(": ").append(pid).append("-").append(tid).append("/").append(tag).append(": ").append(msg).append("\r\n");

        // The stack trace gets its own CRLF-terminated block only when tr is non-null.
        if (tr != null) {
            sb.append(Log.getStackTraceString(tr)).append("\r\n");
        }

        return sb.toString();
    }

}
