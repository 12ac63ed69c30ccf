package com.netease.neliveplayer.misc;

import java.io.IOException;

/**
 * Random-access source that the player reads by absolute position rather than sequentially.
 */
public interface NEMediaDataSource {
    /**
     * Read data at {@code position} into {@code buffer}.
     *
     * @param position the position
     * @param buffer   the buffer to copy into
     * @param offset   the buffer offset for writing
     * @param size     the max size to copy
     */
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    /**
     * Get the total size for the data
     */
    long getSize() throws IOException;

    void close() throws IOException;
}
