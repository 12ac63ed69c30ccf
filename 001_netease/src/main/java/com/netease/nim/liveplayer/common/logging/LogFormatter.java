/*
 * Builds log text: a cached "MM-dd HH:mm:ss.SSS" timestamp, then a CRLF-terminated "time: tag:
 * msg" line, then the stack trace when one is given.
 */
package com.netease.nim.liveplayer.common.logging;

import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class LogFormatter {
    private static final DateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());
    
    private static final Date date = new Date();
    private static long lastTime; 
    private static String lastTimeText;

	static String formatTime(long time) {
		// Repeated calls for the same millisecond return the cached text without formatting again.
		// Any other value resets the shared Date and the cache.
		if (time == lastTime) {
			return lastTimeText;
		}
        date.setTime(time);
        lastTime = time;
        lastTimeText = timeFormat.format(date);
		return lastTimeText;
	}
	private final static DateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
	
	/**
	 * Example: timeText "T", tag "Net", msg "up" and no throwable give "T: Net: up\r\n".
	 */
	static String format(String tag, String timeText, String msg, Throwable throwable) {
		StringBuilder sb = new StringBuilder();

		sb.append(timeText);
		sb.append(": ");
		sb.append(tag);
		sb.append(": ");
		sb.append(msg);
		sb.append("\r\n");
		
		if (throwable != null) {
            sb.append(Log.getStackTraceString(throwable));
            sb.append("\r\n");
        }
		
		return sb.toString(); 
	}
}
