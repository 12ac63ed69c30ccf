/*
 * Resolves a cache directory path, preferring the canonical path of the app's external cache
 * directory.
 */
package com.netease.nim.liveplayer.common.crash;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.IOException;

public class CacheDirUtils {

    public static String getCacheDir(Context context) {
        String path = null;
        try {
            if (context.getExternalCacheDir() != null) {
                path = context.getExternalCacheDir().getCanonicalPath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is still empty here when there is no external cache dir or resolving it threw.
        // The fallback is "<external storage root>/<package name>".
        if (TextUtils.isEmpty(path)) {
            path = Environment.getExternalStorageDirectory() + "/" + context.getPackageName();
        }
        return path;
    }
}
