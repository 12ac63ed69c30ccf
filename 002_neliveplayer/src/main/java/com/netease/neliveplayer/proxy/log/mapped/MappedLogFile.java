/*
 * Keeps log bytes in a 64 KiB memory-mapped file and moves them to a destination log by appending.
 * open maps the file, recovers leftover bytes up to the first NUL and appends them to destFile. A
 * writer then puts bytes into buffer and calls markWritten to keep the NUL terminator, and
 * flushToDestFile copies the bytes out and resets. close flushes, forces the mapping and drops
 * every handle, so open can be called again on the same object.
 */
package com.netease.neliveplayer.proxy.log.mapped;

import com.netease.neliveplayer.proxy.log.writer.util.LogFileUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * The memory-mapped scratch buffer of MappedLogWriter, in front of
 * the log file. Lines collect in [0, position) of the mapped file, with a NUL right after them;
 * flushToDestFile appends them to destFile. Lines a crash left in the mapped file are appended to
 * the next destFile on open.
 */
public final class MappedLogFile {
    /**
     * Mapping size; mapping in READ_WRITE mode grows a shorter backing file to this length.
     */
    private static final int SIZE = 64 * 1024;

    public FileChannel channel;
    public File destFile;
    public MappedByteBuffer buffer;
    public int writeCount;
    public int flushThreshold = SIZE / 2;
    private RandomAccessFile file;

    public void open(String mappedPath, String destPath) {
        // close runs before destFile is replaced, so bytes still pending from an earlier open go
        // to the earlier destination, not the new one.
        close();
        try {
            destFile = new File(destPath);
            file = new RandomAccessFile(mappedPath, "rw");
            channel = file.getChannel();
            buffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, SIZE);
            writeCount = 0;
            // Recovery: data left by an earlier run ends at the first NUL.
            int end = 0;
            // The scan stops at SIZE when no NUL is found, so a completely full buffer is
            // recovered whole.
            while (end < SIZE && buffer.get(end) != 0) {
                end++;
            }
            buffer.position(end);
            // Appends the recovered bytes, e.g. 300 of them, to the new destFile, then resets
            // position to 0 and writes the NUL there.
            flushToDestFile();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure drops all handles, so isValid reports false and later flushes return at
            // once.
            close();
        }
    }

    public boolean isValid() {
        return buffer != null && channel != null && channel.isOpen();
    }

    /**
     * Marks the end of the data with a NUL at the current position.
     */
    public void markWritten() {
        // When position equals limit no NUL fits; a later recovery then reads all SIZE bytes.
        if (buffer.position() < buffer.limit()) {
            buffer.put(buffer.position(), (byte) 0);
        }
    }

    /**
     * Appends [0, position) to destFile, then empties the buffer.
     */
    public void flushToDestFile() {
        if (!isValid() || destFile == null) {
            return;
        }
        // The position is the data length; bytes past it are stale and are never copied.
        int end = buffer.position();
        if (end > 0) {
            byte[] data = new byte[end];
            buffer.position(0);
            buffer.get(data);
            LogFileUtils.appendToFile(data, destFile.getAbsolutePath());
        }
        buffer.position(0);
        // The NUL at 0 makes a later recovery find nothing to append, even though old bytes remain
        // after it.
        markWritten();
    }

    public void close() {
        if (isValid()) {
            flushToDestFile();
            // force runs after the flush, so the reset NUL at 0 is written to storage and a
            // restart does not append the same lines twice.
            buffer.force();
        }
        try {
            if (file != null) {
                file.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        file = null;
        channel = null;
        buffer = null;
    }
}
