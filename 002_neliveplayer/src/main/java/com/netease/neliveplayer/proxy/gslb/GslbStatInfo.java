package com.netease.neliveplayer.proxy.gslb;

/**
 * Gslb请求统计信息
 */

final public class GslbStatInfo {

    // user request time : ms
    public long userRequestTime;
    // gslb http start request time : ms
    public long httpStartTime;
    // gslb http end request time : ms
    public long httpEndTime;
    // enable local sort
    public int localSortEnable;
    // local sort end
    public long localSortEndTime;
    // gslb http status code
    public int httpStatusCode;
    // error code
    public int errorCode;
    // gslb request id
    public String requestId;
    // the request result is different from server
    public int resultDiffFromServer;


    @Override
    public String toString() {
        // The label reads NEGslbStatInfo and the id key reads requestID, not the class and field
        // names. Anything that parses this text depends on those exact strings, so rename them
        // with care.
        return "NEGslbStatInfo{" +
                "requestID='" + requestId + '\'' +
                ", userRequestTime=" + userRequestTime +
                ", httpStartTime=" + httpStartTime +
                ", httpEndTime=" + httpEndTime +
                ", localSortEnable=" + localSortEnable +
                ", localSortEndTime=" + localSortEndTime +
                ", httpStatusCode=" + httpStatusCode +
                ", errorCode=" + errorCode +
                ", resultDiffFromServer=" + resultDiffFromServer +
                '}';
    }
}
