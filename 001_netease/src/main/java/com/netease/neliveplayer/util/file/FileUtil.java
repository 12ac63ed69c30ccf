/*
 * Computes the total byte size of a directory tree by recursing into subdirectories and adding the
 * lengths of the other entries.
 */
package com.netease.neliveplayer.util.file;

import java.io.File;

/**
 * Description: 程序中文件操作工具类
 */
public final class FileUtil {
    // 带大小单位的字节数
    public enum SizeUnit {
        Byte, KB, MB, GB, TB, Auto
    }

    /**
     * 取得目录文件大小
     */
    public static long getDirectorySize(File dir) {
        long dirSize = 0;
        File[] fileList;
        // listFiles returns null when dir is not a directory or cannot be read, so such input
        // counts as 0 bytes.
        if ((fileList = dir.listFiles()) == null) {
            return 0;
        }
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isDirectory()) {
                dirSize += getDirectorySize(fileList[i]);
            } else {
                dirSize += fileList[i].length();
            }
        }
        return dirSize;
    }

}
