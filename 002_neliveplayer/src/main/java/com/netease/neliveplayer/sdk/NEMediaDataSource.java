package com.netease.neliveplayer.sdk;

import com.netease.neliveplayer.misc.IMediaDataSource;

import java.io.IOException;

/**
 * Implement this interface to provide an arbitrary data source to the
 * player. This is useful if you want to read from an obscure source or
 * if you want to provide decryption for data.
 */
public interface NEMediaDataSource extends IMediaDataSource {
    /**
     * read data from the data source.
     *
     * @param position the position on the source from which to read data
     * @param buffer   the buffer to read the data into
     * @param offset   the offset within the buffer where writing starts
     * @param size     the number of bytes to read
     * @return the number of bytes actually read or -1 if the read failed due to
     *         an error
     * @throws IOException if the source can not be read for any reason
     */
    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    /**
     * get the path.
     *
     * @return path of the data source
     */
    public String getPath();
    /**
     * get the size of the data source.
     *
     * @return the size of the data source in bytes or -1 if the size is unknown
     * @throws IOException IOException
     */
    @Override
    public long getSize() throws IOException;

    /**
     * close the data source to release any underlying resources it may be using
     *
     * @throws IOException if the source can not be closed for any reason
     */
    @Override
    public void close() throws IOException;
}
