/*
 * Bundles one result in public mutable fields with no accessors or checks, and nests two enums:
 * SourceType, which ends with unknown, and CND_TYPE, which begins with NULL.
 */
package com.netease.neliveplayer.proxy.gslb;

import java.util.List;

import org.json.JSONArray;

final public class NEGslbOutParam {
    public boolean isSuccess;
    public i info;
    public String streamUrl;
    public String ip;
    public c cndType;
    public List<j.a> sourceList;
    public long timestamp;
    public long costTime;
    public JSONArray ipArray;

    public static enum SourceType {
        ws,
        dnlive,
        yfcloud,
        webrtc,
        netease,

        unknown
    }

    public static enum CND_TYPE {
        NULL,
        WANGSU,
        DILIAN,
        YFCLOUD,
        SERVER_AUTO,
    }
}
