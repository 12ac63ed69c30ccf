package com.netease.neliveplayer.util.storage;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Description: SDK存储管理类<br>
 * 存储根目录及其默认子目录（见 StorageType）在这里创建和访问
 */
public final class StorageManager {

    private static StorageManager sInstance;

    public static synchronized StorageManager getInstance() {
        if (sInstance == null) {
            sInstance = new StorageManager();
        }
        return sInstance;
    }

    private StorageManager() {
    }

    public Context context;

    /**
     * 存储是否可用
     */
    public boolean storageAvailable;

    /**
     * 存储根目录，以"/"结尾
     */
    public String storageRoot;

    /**
     * 是否已获得存储权限
     */
    public boolean granted;

    //在代码中创建用于防止媒体扫描的文件
    private static final String NO_MEDIA_FILE_NAME = ".nomedia";

    /**
     * 给定目录存在（或可以创建）且可写时可用
     */
    public boolean checkStorageValid(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File dir = new File(path);
        return (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
    }

    public boolean checkExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 创建默认子目录结构
     */
    public void prepareDirs() {
        //存在名为storageRoot的文件，先删除
        File file = new File(storageRoot);
        if (file.exists() && !file.isDirectory()) {
            file.delete();
        }
        boolean ret = true;
        for (StorageType item : StorageType.values()) {
            File f = new File(storageRoot + item.getStoragePath());
            ret &= (f.exists() || f.mkdirs());
        }
        if (ret) {
            //创建一个标识文件，防止媒体扫描子目录
            File noMedia = new File(storageRoot + NO_MEDIA_FILE_NAME);
            try {
                if (!noMedia.exists()) {
                    noMedia.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取某类型的目录，以"/"结尾
     */
    public String getDirectory(StorageType type) {
        return storageRoot + type.getStoragePath();
    }

    public String getPath(StorageType type) {
        return getDirectory(type);
    }

    /**
     * 检查存储权限：SDK根目录可写时无需外部存储权限
     */
    public boolean requestPermission() {
        if (storageAvailable && storageRoot != null && new File(storageRoot).canWrite()) {
            return true;
        }
        if (context == null) {
            Log.e("StorageManager", "requestPermission context null");
            return false;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * 获得权限后创建目录
     */
    public void onGranted() {
        Log.i("StorageManager", "get permission to access storage");
        prepareDirs();
    }
}
