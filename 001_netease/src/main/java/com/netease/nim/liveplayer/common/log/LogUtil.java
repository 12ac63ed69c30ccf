/*
 * Writes info messages to logcat under one fixed tag, with no file output.
 */
package com.netease.nim.liveplayer.common.log;

import android.util.Log;

/**
 * Console log of the nim player (logcat only).
 */
public class LogUtil {

	private static final String TAG = "NIMLivePlayer";

	public static void info(String msg) {
		Log.i(TAG, msg);
	}
}
