// Local stand-in for the maker's separate GSLB SDK (com.netease.gslb.sdk), which no registry
// serves; written from the calls in 002 gslb/GslbClient.java.
package com.netease.gslb.sdk;

public interface NELPGslbQueryDetailResultListener {
    void onResult(String requestUrl, NELPGslbDetailResult result);
}
