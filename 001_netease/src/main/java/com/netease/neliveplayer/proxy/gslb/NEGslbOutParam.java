/*
 * Holds one gslb lookup's results: pull URLs, request id, parsed rules, and a cndType that starts
 * as NULL.
 */
package com.netease.neliveplayer.proxy.gslb;

import org.json.JSONArray;

public final class NEGslbOutParam {
    public JSONArray pullUrls;
    public String requestId;
    public GslbResult rules;
    public CND_TYPE cndType = CND_TYPE.NULL;

    public enum CND_TYPE {
        NULL,
        WANGSU,
        DILIAN,
        SERVER_AUTO
    }
}
