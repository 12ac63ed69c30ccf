/*
 * Stores and reads int and long values in one private SharedPreferences file. The getters return
 * the caller's default when the context is null or the key is absent. The setters do nothing when
 * the context is null.
 */
package com.netease.neliveplayer.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class WhiteListPrefs {

    public static int getInt(Context context, String key, int defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        // All four methods must use the same file name to see each other's values.
        SharedPreferences settings = context.getSharedPreferences("key_white_list", Context.MODE_PRIVATE);
        if (null != settings) {
            // Read a key with the same type it was written with. SharedPreferences throws
            // ClassCastException if a key saved with putLong is read with getInt.
            defaultValue = settings.getInt(key, defaultValue);
        }
        return defaultValue;
    }

    public static long getLong(Context context, String key, long defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        SharedPreferences settings = context.getSharedPreferences("key_white_list", Context.MODE_PRIVATE);
        if (null != settings) {
            defaultValue = settings.getLong(key, defaultValue);
        }
        return defaultValue;
    }

    public static void putInt(Context context, String key, int value) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences("key_white_list", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(key, value);
            // commit writes to disk before it returns and blocks the calling thread while doing
            // so. A read made right after it sees the new value.
            editor.commit();
        }
    }

    public static void putLong(Context context, String key, long value) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences("key_white_list", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }
}
