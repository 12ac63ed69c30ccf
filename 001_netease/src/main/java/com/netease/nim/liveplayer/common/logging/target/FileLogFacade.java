/*
 * Points the static LogFacade at a new FileLogger built from these settings. Calling it again
 * replaces the logger used by every later info or error call.
 */
package com.netease.nim.liveplayer.common.logging.target;

import com.netease.nim.liveplayer.common.logging.AbstractLogger;
import com.netease.nim.liveplayer.common.logging.FileLogger;

public class FileLogFacade extends LogFacade {

	public static void initFileLog(String tag, String directory, String userId, int level, int maxFileSize, int maxCacheSize, boolean shrink, AbstractLogger.LogFilter filter) {
		init(new FileLogger(), tag, directory, userId, level, maxFileSize, maxCacheSize, shrink, filter);
	}

}
