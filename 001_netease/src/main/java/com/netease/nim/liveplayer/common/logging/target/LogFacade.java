/*
 * Static front end holding one shared logger and one global tag. init stores both and initialises
 * the logger; info and error then prefix the caller's tag and forward the message, so init must
 * run before them.
 */
package com.netease.nim.liveplayer.common.logging.target;

import android.text.TextUtils;

import com.netease.nim.liveplayer.common.logging.AbstractLogger;

public abstract class LogFacade {
	
	private static AbstractLogger logger;
	private static String tag;
	
	protected static void init(AbstractLogger logger, String tag, String directory, String userId, int level, int maxFileSize, int maxCacheSize, boolean shrink, AbstractLogger.LogFilter filter) {
		LogFacade.logger = logger;
		LogFacade.tag = tag;
		logger.init(directory, userId, level, maxFileSize, maxCacheSize, shrink, filter);
	}

	public static void info(String tag, String msg) {
		logger.info(decorateTag(tag), identity(msg));
	}
	
	public static void error(String tag, String msg) {
		logger.error(decorateTag(tag), identity(msg));
	}
	
	public static void error(String tag, String msg, Throwable e) {
		logger.error(decorateTag(tag), identity(msg), e);
	}
	
	protected static String decorateTag(String tag) {
		// With global tag "Player" and tag "Net" the result is "[Player]Net". An empty or null
		// global tag leaves the tag unchanged.
		return TextUtils.isEmpty(LogFacade.tag) ? tag : "[" + LogFacade.tag + "]" + tag;
	}
	
	protected static String identity(String msg) {
		return msg;
	}
}
