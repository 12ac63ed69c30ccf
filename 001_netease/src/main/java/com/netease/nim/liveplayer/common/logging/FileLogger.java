/*
 * Sends each formatted entry to LogFileWriter at logPath, and shrinks the log with the configured
 * size limits when init asks for it.
 */
package com.netease.nim.liveplayer.common.logging;

import com.netease.nim.liveplayer.common.logging.file.LogFileWriter;

public class FileLogger extends AbstractLogger {

	@Override
	void onShrinkLog(boolean shrink) {
		if (shrink) {
			LogFileWriter.shrink(logPath, maxFileSize, maxCacheSize);
			info("Log", "shrink log success");
		}
	}
		
	@Override
	void writeLog(String logText) {
		LogFileWriter.write(logText, logPath);
	}

}
