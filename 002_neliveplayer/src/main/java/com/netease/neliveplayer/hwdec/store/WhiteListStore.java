/*
 * Reads and writes integer flags in the private "key_white_list" preferences file, the same file
 * HwDecodeWhiteListManager uses for its last update time. 2 is the value returned when nothing is
 * stored or no context is given.
 */
package com.netease.neliveplayer.hwdec.store;

import android.content.Context;
import android.content.SharedPreferences;

public final class WhiteListStore {
    /**
     * Returns 2 for a null context, a null preferences object, or a missing key.
     */
    public static int readFlag(Context context, String key) {
        if (null == context) {
            return 2;
        }
        SharedPreferences preferences = context.getSharedPreferences("key_white_list", Context.MODE_PRIVATE);
        if (null == preferences) {
            return 2;
        }
        return preferences.getInt(key, 2);
    }

    /**
     * A null context makes this a no-op; commit writes synchronously.
     */
    public static void writeFlag(Context context, String key,int val) {
        if (null == context) {
            return ;
        }
        SharedPreferences preferences = context.getSharedPreferences("key_white_list", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, val);
        editor.commit();
    }


}
