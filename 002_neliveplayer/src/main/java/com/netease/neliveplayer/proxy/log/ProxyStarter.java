/*
 * Configures the shared file log writer behind LogFacade and starts its rotation, and offers
 * static logging shortcuts. startProxy replaces LogFacade.logger with a new MappedLogWriter. It
 * sets the writer's paths, levels, size limits and a storage-permission filter, then posts a
 * RotateRunnable to it. writeLog uses that logger, so startProxy must run before it.
 */
package com.netease.neliveplayer.proxy.log;

import android.util.Log;

import com.netease.neliveplayer.proxy.log.writer.BaseLogWriter;
import com.netease.neliveplayer.proxy.log.writer.RotateRunnable;
import com.netease.neliveplayer.proxy.log.writer.MappedLogWriter;
import com.netease.neliveplayer.proxy.log.writer.facade.LogFacade;
import com.netease.neliveplayer.proxy.log.writer.util.LogFileUtils;
import com.netease.neliveplayer.util.storage.StorageManager;
import com.netease.neliveplayer.util.sys.ServerEnv;

/**
 * 启动代理日志写文件
 */
public final class ProxyStarter extends LogFacade {


    public static void startProxy(String filePath, int level, int fileLevel, long size) {
        // Returns true at once when permission is already granted. Otherwise it requests
        // permission on each call and runs onGranted when the request succeeds.
        BaseLogWriter.LogFilter filter = new BaseLogWriter.LogFilter() {

            //外部存储授权
            @Override
            public final boolean isEnabled() {
                StorageManager storageManager = StorageManager.getInstance();
                if (storageManager.granted) return true;
                storageManager.granted = storageManager.requestPermission();
                if (storageManager.granted) {
                    Log.i("ExternalStorage", "get permission to access storage");
                    storageManager.onGranted();
                }
                return storageManager.granted;
            }

        };
        // The writer keeps half the maximum size; for example, size 10000 gives keepSize 5000.
        long halfSize = size / 2L;
        LogFacade.logger = new MappedLogWriter();
        LogFacade.tag = null;
        BaseLogWriter logWriter = LogFacade.logger;
        logWriter.backupPath = LogFileUtils.getDirectory(filePath);
        logWriter.filePath = LogFileUtils.resolveLogFilePath(logWriter.backupPath);
        logWriter.logLevel = level;
        logWriter.fileLevel = fileLevel;
        logWriter.filter = filter;
        logWriter.maxLength = size;
        logWriter.keepSize = halfSize;
        logWriter.shrink = false;
        //未指定大小时使用默认值
        if (logWriter.maxLength <= 0L) {
            logWriter.maxLength = 8388608L;
        }
        if (logWriter.keepSize <= 0L) {
            logWriter.keepSize = 4194304L;
        }
        // Rotation is queued on the writer itself rather than run on the caller's thread.
        logWriter.post(new RotateRunnable(logWriter));
    }

    public static final void writeLog(String tag, String msg) {
        // Messages are written only in the dev environment; elsewhere they are dropped.
        if (ServerEnv.isDevEnv()) {
            LogFacade.logger.debug(LogFacade.prefixTag(tag), msg);
        }
    }

    /** Alias of error, kept for the callers that log warnings at error level. */
    public static void warning(String tag, String msg) {
        error(tag, msg);
    }
}
