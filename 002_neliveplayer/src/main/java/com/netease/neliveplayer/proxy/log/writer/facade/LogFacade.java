/*
 * Static entry points that forward to one shared BaseLogWriter at Android priorities 2 to 6. Every
 * tag gets the shared prefix, and each call is silently dropped while logger is null.
 */
package com.netease.neliveplayer.proxy.log.writer.facade;

import android.text.TextUtils;

import com.netease.neliveplayer.proxy.log.writer.BaseLogWriter;

public abstract class LogFacade {
    protected static BaseLogWriter logger;
    protected static String tag;

    public static void verbose(String tag, String msg) {
        if (logger != null) {
            logger.log(2, prefixTag(tag), msg);
        }

    }

    public static void debug(String tag, String msg) {
        if (logger != null) {
            logger.debug(prefixTag(tag), msg);
        }

    }

    public static void info(String tag, String msg) {
        if (logger != null) {
            logger.info(prefixTag(tag), msg);
        }

    }

    public static void warn(String tag, String msg) {
        if (logger != null) {
            logger.log(5, prefixTag(tag), msg);
        }

    }

    public static void error(String tag, String msg) {
        if (logger != null) {
            logger.log(6, prefixTag(tag), msg);
        }

    }

    /**
     * With tag "Player" and sub "Net" this gives "[Player]Net"; a null or empty tag returns sub
     * unchanged.
     */
    protected static String prefixTag(String sub) {
        return TextUtils.isEmpty(tag) ? sub : "[" + tag + "]" + sub;
    }
}
