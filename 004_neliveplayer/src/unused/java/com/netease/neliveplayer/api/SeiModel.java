package com.netease.neliveplayer.api;

import java.util.List;

/**
 * Result of SeiHandle.seiParseSeiModel. Numeric fields stay 0 when their key is absent, and
 * hasGslbTime is set only when g is present. After parsing, seiExDataCount equals the list size,
 * and hasExtension is true only when that size is above 0.
 */
public class SeiModel {
    public long seiPts;
    public long gslbTime;
    public long dtTime;
    public boolean hasGslbTime;
    public List<SeiExModel> seiExModels;
    public boolean hasExtension;
    public int seiExDataCount;

    public long getSeiPts() {
        return seiPts;
    }

    public void setSeiPts(long mSeiPts) {
        this.seiPts = mSeiPts;
    }

    public long getGslbTime() {
        return gslbTime;
    }

    public void setGslbTime(long mGslbTime) {
        this.gslbTime = mGslbTime;
    }

    public long getDtTime() {
        return dtTime;
    }

    public void setDtTime(long mDtTime) {
        this.dtTime = mDtTime;
    }

    public boolean isHasGslbTime() {
        return hasGslbTime;
    }

    public void setHasGslbTime(boolean mHasGslbTime) {
        this.hasGslbTime = mHasGslbTime;
    }

    public List<SeiExModel> getSeiExModels() {
        return seiExModels;
    }

    public void setSeiExModels(List<SeiExModel> mSeiExModels) {
        this.seiExModels = mSeiExModels;
    }

    public boolean isHasExtension() {
        return hasExtension;
    }

    public void setHasExtension(boolean mHasExtension) {
        this.hasExtension = mHasExtension;
    }

    public int getSeiExDataCount() {
        return seiExDataCount;
    }

    public void setSeiExDataCount(int mSeiExDataCount) {
        this.seiExDataCount = mSeiExDataCount;
    }
}
