package com.netease.neliveplayer.util.storage;

/**
 * Description: 存取目录访问帮助类
 */

public final class StoragePathHelper {
    public static String getStoragePath(StorageType type) {
        // This is plain concatenation, so an unset storageRoot yields a path beginning with "null".
        return StorageManager.getInstance().storageRoot + type.getStoragePath();
    }
}
