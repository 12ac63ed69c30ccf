// Local stand-in for the maker's separate GSLB SDK (com.netease.gslb.sdk), which no registry
// serves; written from the calls in 002 gslb/GslbClient.java.
package com.netease.gslb.sdk;

import org.json.JSONObject;

import java.util.List;

/** The outcome of one query. On failure exception is set and gslbResults is empty. */
public class NELPGslbDetailResult {
    public Exception exception;
    /** NELPGslbResult items, by priority ascending, then weight descending. */
    public List gslbResults;
    /** The whole answer of the GSLB server; null when none was parsed. */
    public JSONObject responseJson;
    public long taskAddTime;
    public long gslbHttpStartTime;
    public long gslbHttpEndTime;
    public long urlSortEndTime;
    public boolean urlSorted;
    public int httpResponseCode;
}
