package com.netease.neliveplayer.util.storage;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Description: 外部存储管理类<br>
 * 创建默认子目录的操作统一在这里进行
 */

public final class ExternalStorage {

    private static ExternalStorage sInstance;

    public static synchronized ExternalStorage getInstance() {
        if (sInstance == null) {
            sInstance = new ExternalStorage();
        }
        return sInstance;
    }

    private ExternalStorage() {

    }

    /**
     * 应用程序存储根目录
     */
    public String rootPath = null;

    //应用module context
    public Context context;

    /**
     * Starts true, so initStorage does nothing until this is set false. While it stays false,
     * every initStorage call checks the permission again.
     */
    public boolean hasPermission = true;

    //在代码中创建用于防止媒体扫描的文件
    protected static String noMediaFileName = ".nomedia";

    /**
     * 创建默认子目录结构
     */
    public final void createDirectories() {
        //存在名为rootPath的文件，先删除
        File file = new File(rootPath);
        // A plain file at rootPath would block mkdirs, so it is removed first. rootPath must be
        // set before this call.
        if (file.exists() && !file.isDirectory())
            file.delete();

        boolean ret = true;
        for (StorageType item : StorageType.values()) {
            //创建子目录
            final String path = rootPath + item.getStoragePath();
            File f = new File(path);
            // &= does not short-circuit, so every directory is still tried. .nomedia is written
            // only if all of them exist.
            ret &= (f.exists() || f.mkdirs());
        }
        if (ret) {
            //创建一个标识文件，防止媒体扫描子目录
            File nofile = new File(rootPath + "/" + noMediaFileName);
            try {
                if (!nofile.exists())
                    nofile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检查外部存储权限
     */
    public final void initStorage() {
        if (hasPermission) {
            return;
        }
        hasPermission = checkPermission(context);
        if (hasPermission) {
            Log.i("ExternalStorage", "get permission to access storage");
            createDirectories();
        }
    }

    public static boolean checkPermission(Context context) {
        if (context == null) {
            Log.e("ExternalStorage", "checkMPermission context null");
            return false;
        }
        // Before API 23, permissions are granted at install, so this returns true.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Log.e("ExternalStorage", "without permission to access storage");
                return false;
            }
        }
        return true;
    }
}
