/*
 * Static helpers that create the log directory, choose unique time-stamped log file names, cut an
 * oversized file down to its tail and append bytes to a file. The only shared state is lastTime,
 * and it is touched only inside the synchronized resolveLogFilePath, so concurrent callers never
 * receive the same name.
 */
package com.netease.neliveplayer.proxy.log.writer.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log file paths and plain file operations for ProxyStarter, BaseLogWriter and MappedLogWriter.
 */
public final class LogFileUtils {
    /**
     * Time behind the last name handed out; starts at 0, so the first call uses the current clock.
     */
    private static long lastTime;

    /**
     * Creates the directory when it is missing and returns the path unchanged.
     */
    public static String getDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /**
     * Returns a new log file path in dir on every call, e.g. "dir/nelp_20240102-030405-678.log";
     * the time part moves on by one millisecond when it would repeat or name an existing file.
     */
    public static synchronized String resolveLogFilePath(String dir) {
        // Adds a separator only when missing, so "logs" and "logs/" give the same base.
        String base = dir.endsWith(File.separator) ? dir : dir + File.separator;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US);
        // Example: two calls in the same millisecond 1000 get times 1000 and 1001, so names differ
        // even when the clock stands still or steps back.
        long time = Math.max(System.currentTimeMillis(), lastTime + 1);
        String path = base + "nelp_" + format.format(new Date(time)) + ".log";
        // Names already on disk, e.g. from an earlier run, push the time forward one millisecond
        // per collision.
        while (new File(path).exists()) {
            time++;
            path = base + "nelp_" + format.format(new Date(time)) + ".log";
        }
        lastTime = time;
        return path;
    }

    /**
     * When the file is longer than maxSize, keeps only its last keepSize bytes.
     */
    public static void shrink(String path, long maxSize, long keepSize) {
        File file = new File(path);
        // Returning when keepSize is at least the length leaves nothing to drop and keeps the seek
        // below from going negative.
        if (file.length() <= maxSize || keepSize >= file.length()) {
            return;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // Example: a 100-byte file with maxSize 80 and keepSize 30 reads bytes 70 to 99,
            // writes them at offset 0 and truncates to 30; the whole tail is held in memory and
            // keepSize must fit an int.
            byte[] tail = new byte[(int) keepSize];
            raf.seek(raf.length() - keepSize);
            raf.readFully(tail);
            raf.seek(0);
            raf.write(tail);
            raf.setLength(keepSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean appendToFile(byte[] data, String path) {
        // Append mode adds to the end and creates a missing file; any failure is printed and
        // reported as false.
        try (FileOutputStream out = new FileOutputStream(path, true)) {
            out.write(data);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
