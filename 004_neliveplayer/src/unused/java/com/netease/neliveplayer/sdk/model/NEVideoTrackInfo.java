/*
 * Reports a video track's details read from the e.a object given to the constructor, which rejects
 * null. Most getters return its fields directly, and getFps divides two of them. toString joins
 * several values into one comma-separated line tagged VIDEO.
 */
package com.netease.neliveplayer.sdk.model;

import com.netease.neliveplayer.e;

public class NEVideoTrackInfo {
    public e.a mStreamMeta;

    public NEVideoTrackInfo(e.a streamMeta) {
        if (streamMeta != null) {
            this.mStreamMeta = streamMeta;
        } else {
            throw new IllegalArgumentException("invalid streamMeta");
        }
    }

    private String getInfoInline() {
        return "VIDEO, " + mStreamMeta.c() + ", " + mStreamMeta.a() + ", " + mStreamMeta.e() + ", " + mStreamMeta.d()
                + ", " + getLanguage() + ", " + mStreamMeta.d;
    }

    public String getCodecName() {
        return mStreamMeta.e;
    }

    public long getBitrate() {
        return mStreamMeta.f;
    }

    public int getWidth() {
        return mStreamMeta.g;
    }

    public int getHeight() {
        return mStreamMeta.h;
    }

    /**
     * Returns i divided by j as a float, so 30000 and 1001 give about 29.97. If either value is
     * zero or negative the result is 0, which also avoids dividing by zero.
     */
    public float getFps() {
        if (mStreamMeta.j > 0 && mStreamMeta.i > 0) {
            return ((float)mStreamMeta.i) / mStreamMeta.j;
        } else {
            return 0.0F;
        }
    }

    public String getLanguage() {
        return mStreamMeta.c;
    }

    public String getTitle() {
        return mStreamMeta.d;
    }

    @Override
    public String toString() {
        return NEVideoTrackInfo.class.getSimpleName() + '{' + getInfoInline() + "}";
    }

}
