/*
 * Groups a url with its start and end times, response, stat info and buffer config.
 */
package com.netease.neliveplayer.proxy.gslb;

final public class GslbResult {

    public String url;
    public long startTime;
    public long endTime;
    public GslbResponse response;
    public GslbStatInfo statInfo;
    public BufferConfig extra;
}
