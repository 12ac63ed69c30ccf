/*
 * Result of SeiHandle.seiParseSeiModel: the SEI timestamp and two other times as longs, flags for
 * what was present, and the parsed extension entries.
 */
package com.netease.neliveplayer.api;

import java.util.List;

public class SeiModel {
    public long seiPts;
    public long gslbTime;
    public long dtTime;
    /**
     * Set true by SeiHandle only when a non-empty g value was parsed.
     */
    public boolean hasGslbTime;
    /**
     * SeiHandle always assigns a list here, empty when no entry parsed.
     */
    public List<SeiExModel> seiExModels;
    /**
     * hasExtension and seiExDataCount mirror seiExModels: true and its size when it has entries,
     * false and 0 when it is empty.
     */
    public boolean hasExtension;
    public int seiExDataCount;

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
