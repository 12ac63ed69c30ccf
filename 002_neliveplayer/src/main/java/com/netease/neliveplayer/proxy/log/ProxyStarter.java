package com.netease.neliveplayer.proxy.log;

import android.util.Log;

import com.netease.neliveplayer.proxy.log.writer.BaseLogWriter;
import com.netease.neliveplayer.proxy.log.writer.BaseLogWriter$1;
import com.netease.neliveplayer.proxy.log.writer.MappedLogWriter;
import com.netease.neliveplayer.proxy.log.writer.facade.LogFacade;
import com.netease.neliveplayer.proxy.log.writer.util.LogFileUtils;
import com.netease.neliveplayer.util.storage.StorageManager;
import com.netease.neliveplayer.util.sys.ServerEnv;

/**
 * 启动代理日志写文件
 */
public final class ProxyStarter extends LogFacade {


    /**
     * Replaces any previous writer with a new MappedLogWriter and clears the secondary one; size
     * is the log size limit, and half of it becomes the trim size.
     */
    public static void startProxy(String filePath, int level, int wflevel, long size) {
        BaseLogWriter.LogFilter filter = new BaseLogWriter.LogFilter() {

            //外部存储授权
            @Override
            public final boolean hasStoragePermission() {
                StorageManager storageManager = StorageManager.getInstance();
                // Once the grant flag is set, later checks return at once without asking for
                // permission again.
                if (storageManager.granted) return true;
                storageManager.granted = storageManager.requestPermission();
                if (storageManager.granted) {
                    Log.i("ExternalStorage", "get permission to access storage");
                    storageManager.onGranted();
                }
                return storageManager.granted;
            }

        };
        // For example, a size of 10485760 gives a trim size of 5242880.
        long halfSize = size / 2L;
        LogFacade.writer = new MappedLogWriter();
        LogFacade.secondary = null;
        BaseLogWriter logWriter = LogFacade.writer;
        logWriter.filePath = filePath;
        logWriter.fileDir = LogFileUtils.getDirectory(filePath);
        logWriter.level = level;
        logWriter.wfLevel = wflevel;
        logWriter.filter = filter;
        logWriter.maxSize = size;
        logWriter.trimSize = halfSize;
        logWriter.closed = false;
        //未指定大小时使用默认值
        if (logWriter.maxSize <= 0L) {
            logWriter.maxSize = 8388608L;
        }
        // This is checked on its own, so a size of 1 keeps maxSize at 1 while its half (0) falls
        // back to 4194304.
        if (logWriter.trimSize <= 0L) {
            logWriter.trimSize = 4194304L;
        }
        // Every field must be set before start, because the writer begins working from this call.
        logWriter.start(new BaseLogWriter$1(logWriter));
    }

    public static final void writeLog(String str, String str2) {
        // Messages are written only in the dev environment and are dropped everywhere else.
        if (ServerEnv.isDevEnv()) {
            LogFacade.writer.debug(LogFacade.prefixTag(str), str2);
        }
    }
}
