/*
 * Tells whether a permission is granted to the context's own package by asking
 * PackageManager.checkPermission. It returns false for a null context, an empty permission name, a
 * missing package manager or a denied permission.
 */
package com.netease.neliveplayer.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PermissionChecker {
    /**
     * 检查是否有权限
     * @param context 环境上下文
     * @param permission 期望的权限
     * @return 是否有权限
     */
    public static boolean hasPermission(Context context, String permission) {
        //检查参数
        if (context == null || TextUtils.isEmpty(permission)) {
            return false;
        }
        //检查结果
        PackageManager pManager;
        if ((pManager = context.getPackageManager()) != null
            && pManager.checkPermission(permission, context.getApplicationInfo().packageName) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        //失败
        return false;
    }
}
