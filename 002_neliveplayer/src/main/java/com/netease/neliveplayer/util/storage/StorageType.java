/*
 * Each constant carries its subdirectory name with a trailing slash, so a file name can be
 * appended directly to it.
 */
package com.netease.neliveplayer.util.storage;

/**
 * Description: 存储子目录类型，每种类型对应存储根目录下的一个子目录
 */
public enum StorageType {
    TYPE_FILE("file/"),
    TYPE_LOG("log/"),
    TYPE_TEMP("temp/");

    private final String storagePath;

    StorageType(String storagePath) {
        this.storagePath = storagePath;
    }

    public String getStoragePath() {
        return storagePath;
    }
}
