/*
 * One-method callback interface, so a lambda can serve as the listener; the session arrives typed
 * only as Object and carries nothing the listener can inspect directly.
 */
package com.netease.neliveplayer.proxy.gslb;

import java.util.List;

/**
 * Receives the servers that GSLB ranked for a preloaded URL. The session is handed back to
 * NELivePlayer.switchWithGslbResult together with the chosen server.
 */
public interface NEGslbResultListener {
    void onResult(Object session, List<NEGslbServerModel> servers);
}
