/*
 * Keeps one shared storage root and lays out folders under it. prepareDirs makes one directory per
 * StorageType below storageRoot and then a .nomedia marker, and onGranted runs that layout again
 * once requestPermission finds both storage permissions. The public fields context and storageRoot
 * must be set before those calls. getDirectory and getPath only join storageRoot with a type's
 * path and create nothing. checkStorageValid and checkExternalStorage are separate checks, of one
 * path and of the mount state.
 */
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
 * Description: 外部存储管理类<br>
 * 创建默认子目录的操作统一在这里进行
 */

public final class StorageManager {

    private static StorageManager sInstance;

    /**
     * The instance is created on first use, and synchronized means two first callers cannot build
     * two instances.
     */
    public static synchronized StorageManager getInstance() {
        if (sInstance == null) {
            sInstance = new StorageManager();
        }
        return sInstance;
    }

    private StorageManager() {

    }

    /**
     * 应用程序存储根目录
     */
    public String storageRoot = null;

    //应用module context
    public Context context;

    /**
     * 存储是否可用
     */
    public boolean storageAvailable;

    /**
     * Starts true, so onGranted does nothing until this is set false. While it stays false,
     * every onGranted call checks the permission again.
     */
    public boolean granted = true;

    //在代码中创建用于防止媒体扫描的文件
    protected static String noMediaFileName = ".nomedia";

    /**
     * 创建默认子目录结构
     */
    public final void prepareDirs() {
        //存在名为storageRoot的文件，先删除
        File file = new File(storageRoot);
        // A plain file at storageRoot would block mkdirs, so it is removed first. storageRoot must be
        // set before this call.
        if (file.exists() && !file.isDirectory())
            file.delete();

        // ret stays true only if every StorageType directory already exists or was just created.
        boolean ret = true;
        for (StorageType item : StorageType.values()) {
            //创建子目录
            final String path = storageRoot + item.getStoragePath();
            File f = new File(path);
            // &= does not short-circuit, so every directory is still tried. .nomedia is written
            // only if all of them exist.
            ret &= (f.exists() || f.mkdirs());
        }
        if (ret) {
            //创建一个标识文件，防止媒体扫描子目录
            File noMediaFile = new File(storageRoot + "/" + noMediaFileName);
            try {
                // A failed createNewFile is only printed, and the directories made above stay in
                // place.
                if (!noMediaFile.exists())
                    noMediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检查外部存储权限
     */
    public final void onGranted() {
        if (granted) {
            return;
        }
        // The result is stored, so after one success every later call returns at the top without
        // checking again.
        granted = requestPermission();
        if (granted) {
            Log.i("ExternalStorage", "get permission to access storage");
            // The directories are built on the call that first sees the permission.
            prepareDirs();
        }
    }

    public boolean requestPermission() {
        if (context == null) {
            Log.e("ExternalStorage", "checkMPermission context null");
            return false;
        }
        // Before API 23, permissions are granted at install, so this returns true.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Log.e("ExternalStorage", "without permission to access storage");
                return false;
            }
        }
        return true;
    }

    /**
     * 给定目录存在（或可以创建）且可写时可用
     */
    public boolean checkStorageValid(String path) {
        // Null or empty paths are rejected before any File is built.
        if (path == null || path.length() == 0) {
            return false;
        }
        File dir = new File(path);
        // mkdirs runs only when the path is not already a directory, and the result counts only if
        // the directory is also writable. For example, an existing read-only directory gives
        // false.
        return (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
    }

    public boolean checkExternalStorage() {
        // True only for MEDIA_MOUNTED, so a read-only mount, which reports a different state,
        // gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 获取某类型的目录，以"/"结尾
     */
    public String getDirectory(StorageType type) {
        // This only joins strings: nothing checks or creates the directory, so call prepareDirs
        // first if it must exist.
        return storageRoot + type.getStoragePath();
    }

    /**
     * Gives the same result as getDirectory.
     */
    public String getPath(StorageType type) {
        return getDirectory(type);
    }
}
