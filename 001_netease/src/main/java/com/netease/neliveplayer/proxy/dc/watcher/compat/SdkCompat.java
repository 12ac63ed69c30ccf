/*
 * Reports whether the device runs API level 14 or later by comparing Build.VERSION.SDK_INT, and
 * declares a two-method start and stop callback interface.
 */
package com.netease.neliveplayer.proxy.dc.watcher.compat;

import android.os.Build;

public final class SdkCompat {
    /**
     * 判断当前系统版本是否至少为 Android 4.0 (API 14)
     */
    public static boolean isSdkAtLeast14() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return true;
        } else {
            return false;
        }
    }

    public interface Callback {
        void onStart();

        void onStop();
    }
}
