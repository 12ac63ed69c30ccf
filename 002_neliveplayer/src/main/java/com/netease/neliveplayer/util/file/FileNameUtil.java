/*
 * Turns a URL into a fixed-length name made only of lowercase hex digits, so it is usable as a
 * file name on any file system.
 */
package com.netease.neliveplayer.util.file;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 由URL生成稳定且可用作文件名的名字
 */
public final class FileNameUtil {
    /**
     * MD5 of the URL in lowercase hex: the same URL always gives the same name.
     */
    public static String toFileName(String url) {
        try {
            // UTF-8 bytes keep the digest independent of the platform charset; a null url throws
            // here.
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                // %02x on a byte always prints two digits, also for negative bytes, so the name is
                // 32 characters.
                name.append(String.format("%02x", b));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException e) {
            // The fallback gives up to 8 hex digits, and different URLs can share it.
            return Integer.toHexString(url.hashCode());
        }
    }
}
