/*
 * Process-wide holder for the application Context and a ProxyConfig whose apiFilter,
 * blacklistFilter and extraEnabled flags start out true.
 */
package com.netease.neliveplayer;

import android.content.Context;

import com.netease.neliveplayer.proxy.config.ProxyConfig;

public final class PlayerContext {
    static PlayerContext instance;
    Context appContext;

    private ProxyConfig settings = new ProxyConfig();

    PlayerContext() {
        settings.apiFilter = true;
        settings.blacklistFilter = true;
        settings.extraEnabled = true;
    }

    public static Context getAppContext() {
        // Both static getters return null until code in this package assigns the static instance
        // field.
        if (null == instance) {
            return null;
        }
        return instance.appContext;
    }

    public static ProxyConfig getSettings() {
        if (null == instance) {
            return null;
        }
        return instance.settings;
    }
}
