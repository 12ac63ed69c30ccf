package com.netease.nim.liveplayer.common.logging.file;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * File side of FileLogger: the log file path, appending and trimming.
 */
public class LogFileWriter {

    /**
     * The log file is {@code <directory>/<userId>.log}, or {@code <directory>/nim_player.log}
     * without a user id.
     */
    public static String buildPath(String directory, String userId) {
        return new File(directory, (TextUtils.isEmpty(userId) ? "nim_player" : userId) + ".log").getPath();
    }

    public static void write(String text, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A file longer than maxFileSize is cut to its last maxCacheSize bytes.
     */
    public static void shrink(String path, int maxFileSize, int maxCacheSize) {
        File file = new File(path);
        if (file.length() <= maxFileSize) {
            return;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            byte[] tail = new byte[(int) Math.min(maxCacheSize, raf.length())];
            raf.seek(raf.length() - tail.length);
            raf.readFully(tail);
            raf.setLength(0);
            raf.write(tail);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
