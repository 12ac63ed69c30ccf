/*
 * Resolves file paths through the ExternalStorage singleton, creating missing parent folders, and
 * finds the app's external cache and files folders with fixed fallback paths. setCacheDir forwards
 * to ExternalStorage.init, and the other path lookups read from that same instance.
 */
package com.netease.neliveplayer.util.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class StorageUtils {

    public static void setCacheDir(Context context, String cacheDir) {
        ExternalStorage.getInstance().init(context, cacheDir);
    }

    /**
     * 根据文件类型获取路径，并创建父类文件路径
     *
     * @param type 文件类型
     */
    public static String getPath(String name, StorageType type) {
        // Passes no context and no copy request, so only the path lookup and parent creation
        // happen.
        return StorageUtils.getPathAndCreateParent(null, name, type, false);
    }

    /**
     * 根据文件类型获取路径，并创建父类文件路径
     *
     * @param context 环境上下文
     * @param type    文件类型
     */
    public static String getPathAndCreateParent(Context context, String name,
                                                StorageType type, boolean needCopyFile) {
        //检查结果
        String path = ExternalStorage.getInstance().getPath(name, type);
        // An empty lookup returns null and creates no folders.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        //检查结果
        File parentFile = new File(path).getParentFile();
        // Only the parent folder is created; the file itself is left for the caller to create.
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }
        return path;
    }

    /**
     * 获取Storage基本目录
     *
     * @param type 文件类型
     */
    public static String getBasePath(StorageType type) {
        return ExternalStorage.getInstance().getDirectoryPath(type);
    }

    /**
     * 获取外部cache目录
     */
    public static String getExternalCacheDirPath(Context context) {
        String externalCacheDirPath = null;
        try {
            // getExternalCacheDir returns null when external storage is unavailable, which leads
            // to the fallbacks below.
            File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir != null) {
                externalCacheDirPath = externalCacheDir.getCanonicalPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(externalCacheDirPath)) {
            // For example, this gives "/storage/emulated/0/com.example.app" when the storage root
            // is that path.
            externalCacheDirPath = Environment.getExternalStorageDirectory() + "/"
                    + context.getPackageName();
        }
        // Concatenating a null File gives the text "null/<package>", which the startsWith check
        // catches, falling back to "/data/data/<package>".
        if (TextUtils.isEmpty(externalCacheDirPath) || externalCacheDirPath.startsWith("null")) {
            externalCacheDirPath = "/data/data/" + context.getPackageName();
        }
        return externalCacheDirPath;
    }


    /**
     * 获取files目录
     */
    public static String getFilesDirPath(Context context) {
        String filesDir = null;
        try {
            if (context.getFilesDir() != null) {
                filesDir = context.getFilesDir().getCanonicalPath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A null files folder or a failed canonical lookup falls back to
        // "/data/data/<package>/files".
        if (TextUtils.isEmpty(filesDir)) {
            filesDir = "/data/data/" + context.getPackageName() + "/files";
        }

        return filesDir;
    }
}
