/*
 * Helpers that change byte arrays in place: one reverses an inclusive range, and the other XORs
 * every byte with a repeating key.
 */
package com.netease.neliveplayer.proxy.crypto;

import com.netease.neliveplayer.util.logging.FileLogger;

/**
 * 字节运算：反转与异或
 */
public final class ByteCipher {

    /**
     * 反转字节，from 与 to 均包含在内
     */
    public static void reverseBytes(byte[] src, int from, int to) {
        byte temp;
        // The two indices step toward each other and swap until they meet; e.g. from 0 and to 3 on
        // [a,b,c,d] swap (0,3) then (1,2), giving [d,c,b,a].
        for (; from < to; ++from, --to) {
            temp = src[from];
            src[from] = src[to];
            src[to] = temp;
        }
    }

    /**
     * 异或字节
     */
    public static void xorBytes(byte data[], byte[] xorKey) {
        FileLogger.info("NEEncrypt", "xor-srcLen = " + data.length);
        int keyLen = xorKey.length;
        // An empty key leaves the data unchanged; otherwise the key repeats over the data, so
        // calling this twice with the same key restores it.
        if (keyLen == 0) {
            return;
        }

        for (int i = 0; i < data.length; i++) {
            data[i] ^= xorKey[i % keyLen];
        }
    }

}
