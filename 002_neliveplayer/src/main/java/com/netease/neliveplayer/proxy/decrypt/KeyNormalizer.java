/*
 * Forces a byte array to a fixed AES key length chosen from three bit-length constants. Longer
 * input is truncated and shorter input is padded with repeating ASCII digits.
 */
package com.netease.neliveplayer.proxy.decrypt;

import java.util.Arrays;

/**
 * 密钥统一化
 */
public final class KeyNormalizer {
    // 最长标准的密钥长度
    static final long MAX_CIPHER_KEY_LENGTH = 256;
    // 中间标准的密钥长度
    static final long MIDDLE_CIPHER_KEY_LENGTH = 192;
    // 最短标准的密钥长度
    static final long MIN_CIPHER_KEY_LENGTH = 128;

    /**
     * 密钥统一化 密钥长度不合法，重新生成合法的
     *
     * @param key 密钥
     * @return 密钥，长度为 16 字节
     */
    public static byte[] normalizeKey(byte[] key) {
        // 获得标准的密钥长度,byte为单位
        long targetLength =
                128 >= MAX_CIPHER_KEY_LENGTH ? MAX_CIPHER_KEY_LENGTH
                        : (128 >= MIDDLE_CIPHER_KEY_LENGTH ? MIDDLE_CIPHER_KEY_LENGTH : MIN_CIPHER_KEY_LENGTH);
        // Both comparisons against 128 fail, so targetLength is MIN_CIPHER_KEY_LENGTH, 128 bits.
        // Dividing by 8 gives 16 bytes.
        targetLength = targetLength / 8;
        if (targetLength == key.length) {
            // clone returns a new array, so the caller's array is never handed back.
            return key.clone();
        }
        // 密钥长度过长，修成标准长度
        if (targetLength < key.length) {
            return Arrays.copyOfRange(key, 0, (int)targetLength);
        }

        // 密钥长度过短，补齐安全密钥
        byte[] result = new byte[(int)targetLength];
        for (int i = 0; i < key.length; ++i) {
            result[i] = key[i];
        }
        for (int i = key.length; i < result.length; i++) {
            // Padding cycles through the ASCII digits 0 to 9, starting right after the input. A
            // 10-byte key gets 0, 1, 2, 3, 4, 5 in positions 10 to 15.
            result[i] = (byte)((i - key.length) % 10 + '0');
        }
        return result;
    }
}
