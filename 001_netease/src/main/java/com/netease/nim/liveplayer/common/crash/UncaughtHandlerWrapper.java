/*
 * Adapter set as the default uncaught-exception handler. It keeps the context and the handler it
 * replaced, and forwards every uncaught exception with both to CrashHandler.reportCrash.
 */
package com.netease.nim.liveplayer.common.crash;

import android.content.Context;

import java.lang.Thread.UncaughtExceptionHandler;

final class UncaughtHandlerWrapper implements UncaughtExceptionHandler {
    private final UncaughtExceptionHandler previousHandler;
    private final Context context;

    UncaughtHandlerWrapper(Context context, UncaughtExceptionHandler previousHandler) {
		this.context = context;
        this.previousHandler = previousHandler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
    	CrashHandler.reportCrash(context, previousHandler, t, e);
    }
}
