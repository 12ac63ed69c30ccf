/*
 * Holds the result of SeiHandle.seiParseSeiModel: the timestamp, g and dt values of the SEI text,
 * plus the decoded extension entries. The count and hasExtension flag are set from the list size
 * rather than kept in sync by the setters.
 */
package com.netease.neliveplayer.api;

import java.util.List;

public class SeiModel {


    /**
     * Taken from the "timestamp" key; stays 0 when that key is absent.
     */
    private long seiPts;
    /**
     * Taken from the "g" key.
     */
    private long gslbTime;
    /**
     * Taken from the "dt" key.
     */
    private long dtTime;
    private boolean hasGslbTime;

    /**
     * Always set by SeiHandle, possibly to an empty list, never left null there.
     */
    private List<SeiExModel> seiExModels;

    private boolean hasExtension;
    /**
     * Mirrors seiExModels.size() at parse time; changing the list later doesn't update it.
     */
    private int seiExDataCount;

    public long getSeiPts() {
        return seiPts;
    }

    public void setSeiPts(long seiPts) {
        this.seiPts = seiPts;
    }

    public long getGslbTime() {
        return gslbTime;
    }

    public void setGslbTime(long gslbTime) {
        this.gslbTime = gslbTime;
    }

    public long getDtTime() {
        return dtTime;
    }

    public void setDtTime(long dtTime) {
        this.dtTime = dtTime;
    }

    public boolean isHasGslbTime() {
        return hasGslbTime;
    }

    public void setHasGslbTime(boolean hasGslbTime) {
        this.hasGslbTime = hasGslbTime;
    }

    public List<SeiExModel> getSeiExModels() {
        return seiExModels;
    }

    public void setSeiExModels(List<SeiExModel> seiExModels) {
        this.seiExModels = seiExModels;
    }

    public boolean isHasExtension() {
        return hasExtension;
    }

    public void setHasExtension(boolean hasExtension) {
        this.hasExtension = hasExtension;
    }

    public int getSeiExDataCount() {
        return seiExDataCount;
    }

    public void setSeiExDataCount(int seiExDataCount) {
        this.seiExDataCount = seiExDataCount;
    }
}
