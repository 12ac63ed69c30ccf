/*
 * Reads the app's display label and package name through the PackageManager and returns a fixed
 * placeholder string when a lookup fails. getAppName tries two lookups in turn: first the label
 * string resource, then the PackageManager label. Exceptions from the lookups are printed and
 * swallowed, so callers get a string back rather than an error.
 */
package com.netease.neliveplayer.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfoUtils {

    public static String getAppName(Context context) {
        String applicationName = null;
        // 获取包管理对象
        PackageManager packageManager = context.getPackageManager();

        // 方法1
        do{
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                if (packageInfo == null) {
                    break;
                }
                // labelRes is 0 when the manifest label is a literal string rather than a
                // resource, and getString(0) then throws Resources.NotFoundException. The catch
                // sends control on to the second lookup.
                int labelRes = packageInfo.applicationInfo.labelRes;
                applicationName = context.getResources().getString(labelRes);
                return applicationName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while(false);

        // 方法2
        if (applicationName == null) {
            try {
                final ApplicationInfo applicationInfo
                        = packageManager.getApplicationInfo(context.getPackageName(), 0);
                // getApplicationLabel returns a CharSequence, so a styled label fails the String
                // cast. The exception is caught, the name stays null, and the placeholder below is
                // returned.
                applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (applicationName == null) {
            return "un_know_app_name";
        }
        return applicationName;
    }

    public static String getPackageName(Context context) {
        String applicationName = null;

        // Same break-to-fallback pattern as getAppName, but with only one lookup before the
        // placeholder.
        do{
            try {
                // 获取包管理对象
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                if (packageInfo == null) {
                    break;
                }

                applicationName = packageInfo.packageName;
                return applicationName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while(false);

        if (applicationName == null) {
            return "un_know_package_name";
        }

        return applicationName;
    }
}
