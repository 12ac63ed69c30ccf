/*
 * Holds gslb request state shared with its listener: the result holder, a timeout flag, a lock
 * object, and a lookup URL built from the static host at class load.
 */
package com.netease.neliveplayer.proxy.gslb;

public final class GslbManager {
    public static String gslbHost;
    public static String gslbUrl;
    // Notified when a gslb request completes or fails.
    public final byte[] lock;
    public NEGslbOutParam outParam;
    public boolean timedOut;

    static {
        gslbHost = "gslb.live.example";
        gslbUrl = "http://" + gslbHost + "/getpullurl";
    }

    public GslbManager() {
        this.lock = new byte[0];
        this.timedOut = false;
    }
}
