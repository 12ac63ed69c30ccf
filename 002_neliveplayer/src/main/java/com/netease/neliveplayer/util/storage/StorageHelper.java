/*
 * Sets the storage root and availability flag on the shared StorageManager instance, and resolves
 * cache and files paths with fallbacks. init prefers a root given by the caller and creates it if
 * missing. Without one, it falls back to a folder named after the package under external storage.
 */
package com.netease.neliveplayer.util.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public final class StorageHelper {

    public static void init(Context context, String sdkStorageRoot) {
        StorageManager sysManager = StorageManager.getInstance();
        Log.i("ExternalStorage", "context:" + context + ",sdkStorageRoot:" + sdkStorageRoot);
        sysManager.context = context;
        // Availability is first judged on the given root, and only if that fails on external
        // storage in general.
        sysManager.storageAvailable = sysManager.checkStorageValid(sdkStorageRoot);
        if (!sysManager.storageAvailable) {
            sysManager.storageAvailable = sysManager.checkExternalStorage();
        }
        if (!TextUtils.isEmpty(sdkStorageRoot)) {
            File root = new File(sdkStorageRoot);
            if (!root.exists()) {
                if (root.getParentFile().exists()) {
                    root.mkdir();
                } else {
                    root.mkdirs();
                }
            }
            // 只接受已存在的目录作为存储根路径
            if (root.exists() && !root.isFile()) {
                sysManager.storageRoot = sdkStorageRoot;
                if (!sdkStorageRoot.endsWith("/")) {
                    sysManager.storageRoot = sdkStorageRoot + "/";
                }
            }
        }
        if (TextUtils.isEmpty(sysManager.storageRoot)) {
            String externalPath = Environment.getExternalStorageDirectory().getPath();
            sysManager.storageRoot = externalPath + "/" + context.getPackageName() + "/";
        }
        sysManager.prepareDirs();
    }

    public static String getExternalCachePath(Context context) {
        String path = null;
        try{
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir != null)
                path = cacheDir.getCanonicalPath();
        }catch (Exception e){
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(path)) {
            path = Environment.getExternalStorageDirectory() + "/" + context.getPackageName();
        }
        // Concatenating a null external storage directory gives a path starting with "null". This
        // check treats that path as unusable and uses the internal app data folder instead.
        if (TextUtils.isEmpty(path) || path.startsWith("null")){
            path = "/data/data/" + context.getPackageName();
        }
        return path;
    }

    public static String getFilesPath(Context context) {
        String filesPath = null;
        try {
            if (context.getFilesDir() != null)
                filesPath = context.getFilesDir().getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Falls back to the usual internal path when the files folder is missing or cannot be made
        // canonical.
        if (TextUtils.isEmpty(filesPath)) {
            filesPath = "/data/data/" + context.getPackageName() + "/files";
        }
        return filesPath;
    }

}
