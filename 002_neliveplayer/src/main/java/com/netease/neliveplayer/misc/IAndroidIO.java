/*
 * Declares open, read, seek and close for a URL-based media source, each able to throw
 * IOException.
 */
package com.netease.neliveplayer.misc;

import java.io.IOException;

public interface IAndroidIO {
    int open(String url) throws IOException;
    int read(byte[] buf, int buf_size) throws IOException;
    long seek(long offset, int whence) throws IOException;
    int close() throws IOException;
}
