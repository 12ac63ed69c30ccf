/*
 * Reports whether the player configuration's SERVER_ENV names the "dev" server environment.
 */
package com.netease.neliveplayer.util.sys;

import com.netease.neliveplayer.proxy.config.NEPlayerConfig;

/**
 * 服务器Debug参数
 */
public final class ServerEnv {

    public static boolean isDevEnv() {
        return NEPlayerConfig.SERVER_ENV.equals("dev");
    }
}
