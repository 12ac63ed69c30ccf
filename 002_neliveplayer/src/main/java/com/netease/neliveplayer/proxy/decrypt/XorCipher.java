/*
 * Byte-array helpers for key post-processing: an in-place repeating-key XOR and an in-place
 * reversal of an inclusive index range.
 */
package com.netease.neliveplayer.proxy.decrypt;

import com.netease.neliveplayer.proxy.log.ProxyStarter;

/**
 * 异或算法
 */
public final class XorCipher {
    /**
     * 反转一个数组
     *
     * @param data 源数组
     * @param start 开始反转的起始位置
     * @param end 结束位置,end<data.length
     */
    static void reverseRange(byte[] data, int start, int end) {
        // Swaps inward from both ends. When start >= end, as for a single byte or an empty range,
        // data is unchanged.
        while (start < end) {
            byte t = data[start];
            data[start] = data[end];
            data[end] = t;
            start++;
            end--;
        }
    }

    /**
     * 按照字节循环异或key
     *
     * @param data 处理的数据
     * @param key 用于异或数据的key
     */
    public static void xor(byte[] data, byte[] key) {
        ProxyStarter.info("NEEncrypt", "xor-srcLen = " + data.length);
        // An empty key would make i % key.length divide by zero, so the method returns with data
        // untouched. Otherwise byte i is XORed with key[i % key.length]; a 16-byte key reuses
        // key[0] at index 16.
        if (key.length == 0) {
            return;
        }
        for (int i = 0; i < data.length; ++i) {
            data[i] ^= key[i % key.length];
        }
    }
}
