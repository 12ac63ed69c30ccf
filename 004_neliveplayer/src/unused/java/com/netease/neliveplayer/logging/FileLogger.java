/*
 * Implements the file hooks with a LogWriter created on first use. trim flushes LogCenter,
 * optionally shrinks the current file, then archives it under a timestamp name in the same
 * directory. write and close pass straight through to that writer.
 */
package com.netease.neliveplayer.logging;

import com.netease.neliveplayer.internal.log.logging.util.FileUtils;
import com.netease.neliveplayer.internal.log.LogCenter;
import com.netease.neliveplayer.internal.log.writer.LogWriter;

import java.io.File;

public class FileLogger extends AsyncLogger {
    public LogWriter writer;

    @Override
    public void trim(boolean shrink) {
        LogCenter.getInstance().flush();

        if (shrink) {
            FileUtils.shrink(filePath, maxFileSize, targetSize);
            // Running on the executor thread, this call only queues another task, so its message
            // is written after trim returns.
            info("Log","shrink log success");
        }

        int lastPathIndex = filePath.lastIndexOf(File.separator);
        String fileName = FileUtils.getFileName(filePath);
        String srcFilePath = filePath;
        String parentPath = filePath.substring(0, lastPathIndex);

        String newFilePath;
        // Example: /a/b/x.log yields /a/b/<timestampName>.log; a name without an extension gets
        // none.
        if (FileUtils.hasExtension(fileName)) {
            String ext = FileUtils.getExtension(fileName);
            newFilePath = parentPath + File.separator + FileUtils.timestampName() + "." + ext;
        } else {
            newFilePath = parentPath + File.separator + FileUtils.timestampName();
        }

        // The writer first appears here, during the trim that configure queues.
        if (writer == null) {
            writer = new LogWriter();
        }

        writer.archive(newFilePath, srcFilePath);
    }

    @Override
    public void write(String logString) {
        // Before the first trim there is no writer, so entries are silently dropped.
        if (writer != null) {
            writer.write(logString);
        }
    }

    @Override
    public void close() {
        if (writer != null) {
            writer.close();
        }
    }
}
