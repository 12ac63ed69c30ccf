/*
 * Delivers a GslbResult through its single method, onResult.
 */
package com.netease.neliveplayer.proxy.gslb;

public interface GslbResultCallback {

    void onResult(GslbResult result);
}
