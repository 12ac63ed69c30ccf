/*
 * Holds the timing and result figures recorded for one request, identified by requestId, as public
 * fields that other code fills in. toString prints every field on one line inside
 * "NEGslbStatInfo{...}", with requestId in single quotes, for logging.
 */
package com.netease.neliveplayer.slb;

public class GslbStatInfo {
    public String requestId;
    public long userRequestTime;
    public long httpStartTime;
    public long httpEndTime;
    public int localSortEnable;
    public long localSortEndTime;
    public int httpStatusCode;
    public int errorCode;
    public int resultDiffFromServer;

    @Override
    public String toString() {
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
