/*
 * Prunes the log directory named in the shared LogContext config. It first deletes every .zip file
 * there. Then, if the directory still holds more than maxFileCount entries, it deletes files by
 * oldest modification time until at most maxFileCount files whose path lacks player_log_mapped
 * remain. Files with player_log_mapped in the path are never removed by that second pass.
 * Exceptions are caught and printed.
 */
package com.netease.neliveplayer.proxy.log;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

public final class LogCleanupTask implements Runnable {

    final LogContext logContext;

    public LogCleanupTask(LogContext logContext) {
        this.logContext = logContext;
    }

    @Override
    public final void run() {
        try {
            // Without a config or directory, there is nothing to prune.
            if (logContext.config == null) return;
            if (logContext.config.logDir == null) return;
            //删除zip文件
            File[] listZip = new File(logContext.config.logDir).listFiles();
            for (int i = 0; i < listZip.length; i++) {
                String path = listZip[i].getAbsolutePath();
                if (path.endsWith(".zip")) {
                    File file = new File(listZip[i].getAbsolutePath());
                    file.delete();
                }
            }
            //删除过多文件
            TreeMap<Long, String> treeMap;
            // The directory is listed again so the count no longer includes the zips just deleted.
            File[] files = new File(logContext.config.logDir).listFiles();
            if (files.length <= logContext.config.maxFileCount) return;
            treeMap = new TreeMap<>();
            for (int i = 0; i < files.length; i++) {
                String path = files[i].getAbsolutePath();
                if (!path.contains("player_log_mapped")) {
                    // Files with equal modification times get the next free key, so each stays a
                    // deletion candidate.
                    long key = files[i].lastModified();
                    while (treeMap.containsKey(key)) key++;
                    treeMap.put(key, files[i].getAbsolutePath());//以修改时间为键
                }
            }
            // For example, 12 candidates with maxFileCount 10 delete the 2 oldest. If mapped files
            // pushed the count past the limit, the difference can be zero or negative, and then
            // nothing is deleted.
            long size = (treeMap.entrySet().size() - logContext.config.maxFileCount);
            for (int i = 0; i < size; i++) {
                Map.Entry<Long, String> entry = treeMap.pollFirstEntry();
                File file = new File(entry.getValue());
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
