package com.netease.neliveplayer.log;

import android.content.Context;
import android.os.Handler;

import com.netease.neliveplayer.threads.HandlerThreadManager;
import com.netease.neliveplayer.core.log.writer.file.LogFileNames;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/**
 * Deletes log files under config.logDir so that at most config.maxLogFileCount of them remain, on
 * a shared handler thread.
 */
public class LogFileCleaner {

    public LogConfig config;

    public static LogFileCleaner getInstance() {

        return LogFileCleaner.InstanceHolder.INSTANCE;
    }

    public static class InstanceHolder {
        public final static LogFileCleaner INSTANCE = new LogFileCleaner();
    }

    public void init(Context context, LogConfig config) {
        this.config = config;
    }

    public void cleanAsync() {
        Handler nelogCleanHandler = HandlerThreadManager.getInstance().getHandler("NELogFileUtil");
        nelogCleanHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Errors are caught and printed, so they never reach the handler thread.
                    deleteOldFiles();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 删除最老的文件
     */
    public final void deleteOldFiles() {
        if (config == null || config.logDir == null) {
            return;
        }
        File logDir = new File(config.logDir);
        File[] files = logDir.listFiles();
        // Every .zip in the log directory is removed first, whatever the file count.
        for (int i = 0; i < files.length; i++) {
            if (files[i].getAbsolutePath().endsWith(".zip")) {
                File file = new File(files[i].getAbsolutePath());
                file.delete();
            }
        }
        // The directory is listed again so the count below excludes the zips just deleted.
        files = new File(config.logDir).listFiles();
        if (files.length <= config.maxLogFileCount)
            return;
        TreeMap<Long, String> sortFile = new TreeMap<Long, String>();
        for (int i = 0; i < files.length; i++) {
            // The file currently being written is never a candidate for deletion.
            if (!files[i].getAbsolutePath().contains(LogFileNames.getCurrentFileName())) {
                long key = files[i].lastModified();
                // Files with the same time take the next free key, so none of them is dropped.
                while (sortFile.containsKey(key))
                    key++;
                sortFile.put(key, files[i].getAbsolutePath());
            }
        }
        // The current file counts toward the limit: with 12 files and a limit of 10, the 2 oldest
        // candidates are deleted.
        long needDeleteFile = files.length - config.maxLogFileCount;
        for (int i = 0; i < needDeleteFile && !sortFile.isEmpty(); i++) {
            // The smallest key is the oldest modification time.
            Map.Entry<Long, String> entry = sortFile.pollFirstEntry();
            File delete = new File(entry.getValue());
            delete.delete();
        }

    }
}
