package com.netease.neliveplayer.sdk.model;

import com.netease.neliveplayer.d;

import java.util.Locale;

/**
 * 此文件为 Video 轨道信息数据模型定义类
 */

public class NEVideoTrackInfo {

    private d.a mStreamMeta;

    /**
     * Rejecting null here lets every getter read mStreamMeta without its own check.
     */
    public NEVideoTrackInfo(d.a streamMeta) {
        if (streamMeta == null)
            throw new IllegalArgumentException("invalid streamMeta");

        mStreamMeta = streamMeta;
    }

    /***
     * Get the codec name
     */
    public String getCodecName() {
        return mStreamMeta.f;
    }

    /***
     * Get the video bitrate
     */
    public long getBitrate() {
        return mStreamMeta.i;
    }

    /***
     * Get video width
     */
    public int getWidth() {
        return mStreamMeta.j;
    }

    /***
     * Get video height
     */
    public int getHeight() {
        return mStreamMeta.k;
    }

    /***
     * Get the video frame rate
     */
    public float getFps() {
        // Both values are checked first so no division by zero happens. The float cast keeps the
        // fraction, so 30000 over 1001 gives about 29.97, not 29.
        if (mStreamMeta.m > 0 && mStreamMeta.l > 0) {
            return ((float)mStreamMeta.l) / mStreamMeta.m;
        } else {
            return 0;
        }
    }

    /***
     * Get track language
     */
    public String getLanguage() {
        return mStreamMeta.d;
    }

    /***
     * Get track title
     */
    public String getTitle() {
        return mStreamMeta.e;
    }

    /***
     * Get track info string
     */
    @Override
    public String toString() {
        return getClass().getSimpleName() + '{' +
                getInfoInline() +
                '}';
    }

    /**
     * Size prints N/A unless width and height are both positive. SAR is appended only when p and q
     * are both positive, e.g. "1280 x 720 [SAR 1:1]". A null language or title prints as "null".
     */
    private String getInfoInline() {
        return "VIDEO, " +
                mStreamMeta.a() +
                ", " +
                mStreamMeta.b() +
                ", " +
                (mStreamMeta.j <=0 || mStreamMeta.k <= 0
                        ? "N/A"
                        : (mStreamMeta.p <= 0 || mStreamMeta.q <= 0
                                ? String.format(Locale.US, "%d x %d", mStreamMeta.j, mStreamMeta.k)
                                : String.format(Locale.US, "%d x %d [SAR %d:%d]", mStreamMeta.j, mStreamMeta.k, mStreamMeta.p, mStreamMeta.q))) +
                ", " +
                (mStreamMeta.l <= 0 || mStreamMeta.m <= 0
                        ? "N/A"
                        : String.valueOf(((float)mStreamMeta.l) / mStreamMeta.m)) +
                ", " +
                getLanguage() +
                ", " +
                mStreamMeta.e;
    }
}
