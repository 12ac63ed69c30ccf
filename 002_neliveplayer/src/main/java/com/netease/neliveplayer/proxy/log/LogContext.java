/*
 * Process-wide holder for the Android Context and log config, created once when InstanceHolder is
 * first used.
 */
package com.netease.neliveplayer.proxy.log;

import android.content.Context;

@SuppressWarnings({"WeakerAccess"})
public final class LogContext {
    public Context context;
    public LogConfig config;

    private LogContext() {
    }

    public static final class InstanceHolder {
        public static final LogContext INSTANCE = new LogContext();
    }
}
