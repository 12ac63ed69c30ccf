/*
 * Writes log lines into a memory-mapped buffer held by MappedLogFile, which flushes to the real
 * log file. Each line goes through the buffer, or straight to the destination file when it does
 * not fit. onRotate posts a cleanup task, optionally shrinks the new log file, and opens a mapped
 * file next to it. release closes the mapped file, and the next onRotate reopens the same object.
 */
package com.netease.neliveplayer.proxy.log.writer;

import android.text.TextUtils;

import com.netease.neliveplayer.proxy.log.LogCleanupTask;
import com.netease.neliveplayer.proxy.log.LogContext;
import com.netease.neliveplayer.proxy.log.mapped.MappedLogFile;
import com.netease.neliveplayer.proxy.log.writer.util.LogFileUtils;
import com.netease.neliveplayer.util.thread.HandlerThreadPool;

import java.io.File;
import java.io.UnsupportedEncodingException;

public final class MappedLogWriter extends BaseLogWriter {

    private MappedLogFile writer;

    /**
     * Until the first call here, writer is null and writeLine drops every line.
     */
    @Override
    final void onRotate(boolean shrink) {
        LogContext logContext = LogContext.InstanceHolder.INSTANCE;
        // The cleanup task runs on a separate handler thread, concurrently with this executor.
        HandlerThreadPool.getInstance().getHandler("NELogFileUtil").post(new LogCleanupTask(logContext));
        if (shrink) {
            // Shrinking uses the path already switched by the caller, bounded by maxLength and
            // keepSize.
            LogFileUtils.shrink(this.filePath, maxLength, keepSize);
            this.info("Log", "shrink log success");
        }

        String srcFilePath = this.filePath;
        // Both arguments are filePath, so "/a/b/player.log" maps to "/a/b/player_log_mapped.log".
        String mappedPath = getMappedPath(this.filePath, srcFilePath);
        if (this.writer == null) {
            this.writer = new MappedLogFile();
        }

        this.writer.open(mappedPath, srcFilePath);
    }

    @Override
    final void writeLine(String msg) {
        if (this.writer != null) {
            MappedLogFile file = this.writer;
            if (!TextUtils.isEmpty(msg) && file.isValid() && file.channel != null && file.destFile != null) {
                byte[] bytes;
                try {
                    bytes = msg.getBytes("UTF8");
                    // NUL bytes are replaced by spaces
                    for (int index = 0; index < bytes.length; index++) {
                        if (bytes[index] == 0) {
                            bytes[index] = 32;
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    new StringBuilder("content get bytes error! give up to write, e=").append(e.getMessage());
                    e.printStackTrace();
                    return;
                } catch (Throwable e) {
                    return;
                }
                // A line as large as the remaining space or larger skips the buffer; e.g. 50 bytes
                // with 50 remaining. Buffered content is flushed first, so the direct append stays
                // in order.
                if (bytes.length >= file.buffer.remaining()) {
                    new StringBuilder("write content is more larger than mapped buffer's remaining size, append to dest file directly, content size=")
                            .append(bytes.length).append(", buffer remaining=").append(file.buffer.remaining())
                            .append(", buffer limit=").append(file.buffer.limit()).append(", content=").append(msg);
                    file.flushToDestFile();
                    if (file.destFile != null) {
                        boolean appended = LogFileUtils.appendToFile(bytes, file.destFile.getAbsolutePath());
                        new StringBuilder("append to dest file directly ").append(appended ? "success" : "failed");
                    }
                    return;
                }
                try {
                    file.buffer.put(bytes);
                    file.markWritten();
                    // force the mapped buffer to storage every 100 writes
                    if (++file.writeCount >= 100 && file.isValid()) {
                        file.buffer.force();
                        file.writeCount = 0;
                    }
                } catch (Throwable e) {
                    new StringBuilder("write MappedByteBuffer error, e=").append(e.getMessage());
                    return;
                }
                // Once the position reaches flushThreshold, buffered content moves to the
                // destination file.
                if (file.buffer.position() >= file.flushThreshold) {
                    new StringBuilder("mapped buffer should flush to dest file, position=").append(file.buffer.position())
                            .append("/").append(file.buffer.limit());
                    file.flushToDestFile();
                }
            }
        }

    }

    @Override
    final void release() {
        if (this.writer != null) {
            this.writer.close();
        }

    }

    private static String getMappedPath(String filePath, String logFilePath) {
        return getMappedRoot(filePath) + File.separator + "player_log_mapped" + getMappedSuffix(logFilePath);
    }

    /**
     * Returns everything before the last separator; a path with no separator makes lastIndexOf
     * return -1 and substring throw.
     */
    private static String getMappedRoot(String filePath) {
        return filePath.substring(0, filePath.lastIndexOf(File.separator));
    }

    /**
     * "a.log" gives "log"; "a." and "a" give an empty string.
     */
    private static String getSuffix(String name) {
        if (name != null && name.length() > 0) {
            int dot = name.lastIndexOf('.');
            if (dot >= 0 && dot < name.length() - 1) {
                return name.substring(dot + 1);
            }
        }

        return "";
    }

    /**
     * Splits on '/', not File.separator; a name ending in '/' or containing none is returned
     * unchanged.
     */
    private static String getFileName(String name) {
        if (name != null && name.length() > 0) {
            int slash = name.lastIndexOf('/');
            if (slash >= 0 && slash < name.length() - 1) {
                return name.substring(slash + 1);
            }
        }

        return name;
    }

    /**
     * Only the file name is checked, so "/x.d/y" gives "" while "/x/y.txt" gives ".txt".
     */
    private static String getMappedSuffix(String logFilePath) {
        String fileName = getFileName(logFilePath);
        int dot = fileName.lastIndexOf('.');
        boolean hasSuffix = dot >= 0 && dot < fileName.length() - 1;
        return hasSuffix ? "." + getSuffix(fileName) : "";
    }
}
