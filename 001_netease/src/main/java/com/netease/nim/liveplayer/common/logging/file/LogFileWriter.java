/*
 * Builds a log file path for each user and appends UTF-8 text to it, creating missing parent
 * directories before each append. Trimming is left to LogFileUtils.shrink.
 */
package com.netease.nim.liveplayer.common.logging.file;

import android.text.TextUtils;

import com.netease.neliveplayer.proxy.log.writer.util.LogFileUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * File side of FileLogger: the log file path, appending and trimming.
 */
public class LogFileWriter {

	/**
	 * The log file is {@code <directory>/<userId>.log}, or {@code <directory>/nim_player.log}
	 * without a user id.
	 */
	public static String buildPath(String directory, String userId) {
		// For example, directory "/logs" and user "42" give "/logs/42.log", and a null or empty
		// user id gives "/logs/nim_player.log".
		return new File(directory, (TextUtils.isEmpty(userId) ? "nim_player" : userId) + ".log").getPath();
	}

	public static void write(String text, String path) {
		File file = new File(path);
		// A bare file name has no parent, so the mkdirs step is skipped for it.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		LogFileUtils.appendToFile(text.getBytes(StandardCharsets.UTF_8), path);
	}

	/**
	 * A file longer than maxFileSize is cut to its last maxCacheSize bytes.
	 */
	public static void shrink(String path, int maxFileSize, int maxCacheSize) {
		LogFileUtils.shrink(path, maxFileSize, maxCacheSize);
	}
}
