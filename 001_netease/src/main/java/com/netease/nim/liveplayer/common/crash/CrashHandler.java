/*
 * Chains a crash logger in front of whichever default uncaught-exception handler existed before
 * install, so crashes are logged and then handled as before.
 */
package com.netease.nim.liveplayer.common.crash;

import android.content.Context;
import android.util.Log;

import com.netease.nim.liveplayer.common.log.Logger;

import java.lang.Thread.UncaughtExceptionHandler;

public class CrashHandler {

	private static boolean installed = false;

	public static void install(Context context) {
		// Installing twice would wrap the wrapper and log every crash twice.
		if (installed) return;
		
		UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

		Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandlerWrapper(context, defaultHandler));
		installed = true;
	}

	final static void reportCrash(Context context, UncaughtExceptionHandler previousHandler, Thread t, Throwable e) {
		 // stack trace 
		try {
			String text = Log.getStackTraceString(e);
			// Only traces mentioning this code's own package prefix are logged. Any failure while
			// logging is swallowed so the crash still reaches the previous handler.
			if (text.contains("com.netease")) {
				String msg = "************* crash *************" 
						+ "\n** Thread: " + context.getPackageName() + '/' + t.getName() + " **";
				Logger.error(msg, e);
			}
		} catch (Throwable ignored) {
			
		}

		previousHandler.uncaughtException(t, e);
	}
}
