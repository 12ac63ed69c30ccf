// Local stand-in for the maker's separate GSLB SDK (com.netease.gslb.sdk), which no registry
// serves; written from the calls in 002 gslb/GslbClient.java.
package com.netease.gslb.sdk;

/** One server of the answer's "pullUrls" array. */
public class NELPGslbResult {
    public String url;
    public int priority;
    public int weight;
    public String cdnType;
}
