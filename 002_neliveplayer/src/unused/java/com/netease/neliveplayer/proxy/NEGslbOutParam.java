/*
 * Mutable result holder; cndType defaults to NULL, while ip, ipList and info start as null.
 */
package com.netease.neliveplayer.proxy;

import org.json.JSONArray;

public final class NEGslbOutParam {
    public enum CND_TYPE {
        NULL,
        WANGSU,
        DILIAN,
        SERVER_AUTO
    }
    public CND_TYPE cndType = CND_TYPE.NULL;
    public String ip;
    public JSONArray ipList;
    public j info;
}
