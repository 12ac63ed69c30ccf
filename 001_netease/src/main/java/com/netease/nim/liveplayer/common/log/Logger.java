/*
 * Passes error messages and their throwable on to LogFacade under the fixed NIMLivePlayer tag, so
 * they reach the targets LogFacade is set up with.
 */
package com.netease.nim.liveplayer.common.log;

import com.netease.nim.liveplayer.common.logging.target.LogFacade;

/**
 * Writes through the shared LogFacade, so FileLogFacade.initFileLog must have run first; before
 * that LogFacade throws NullPointerException (CrashHandler catches it).
 */
public class Logger {

	private static final String TAG = "NIMLivePlayer";

	public static void error(String msg, Throwable e) {
		LogFacade.error(TAG, msg, e);
	}
}
