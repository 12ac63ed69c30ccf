/*
 * Fits a key to exactly 16 bytes and always returns a new array: an exact copy, the first 16
 * bytes, or the key followed by digit characters.
 */
package com.netease.neliveplayer.proxy.crypto;

import java.util.Arrays;

/**
 * key 的填充实现：截断或以可见数字字符补齐到 16 字节（AES128）
 */
public final class KeyPadder {

    public static byte[] normalizeKey(byte[] userKey) {
        // This constant expression evaluates to 128, so keyBytes is 16.
        long keyLen = (128 >= 256) ? 256 : ((128 >= 192) ? 192 : 128);
        long keyBytes = (keyLen / 8);

        if (keyBytes == userKey.length) {
            return userKey.clone();
        }
        if (keyBytes < userKey.length) {
            return Arrays.copyOfRange(userKey, 0, (int) keyBytes);
        }

        byte[] padded = new byte[(int) keyBytes];
        for (int i = 0; i < userKey.length; i++) {
            padded[i] = userKey[i];
        }
        for (int i = userKey.length; i < padded.length; i++) {
            // The padding counts '0' to '9' from the end of the key; e.g. a 13-byte key gets '0',
            // '1' and '2' at positions 13 to 15.
            padded[i] = (byte) (((i - userKey.length) % 10) + 48);// 可见的数字字符
        }

        return padded;
    }

}
