/*
 * Reports an audio track's details by reading fields of the e.a object passed to the constructor,
 * which rejects null. The getters return those fields directly. toString joins several of its
 * values into one comma-separated line tagged AUDIO.
 */
package com.netease.neliveplayer.sdk.model;

import com.netease.neliveplayer.e;

public class NEAudioTrackInfo {
    public e.a mStreamMeta;

    public NEAudioTrackInfo(e.a streamMeta) {
        // Rejecting null here lets the getters dereference mStreamMeta without a check, as long as
        // the public field is not later set to null.
        if (streamMeta != null) {
            this.mStreamMeta = streamMeta;
        } else {
            throw new IllegalArgumentException("invalid streamMeta");
        }
    }

    private String getInfoInline() {
        return "AUDIO, " + mStreamMeta.c() + ", " + mStreamMeta.a() + ", " + mStreamMeta.f() + ", " + mStreamMeta.b()
                + ", " + mStreamMeta.p + ", " + getLanguage() + ", " + mStreamMeta.d;
    }

    public String getCodecName() {
        return mStreamMeta.e;
    }

    public int getSampleRate() {
        return mStreamMeta.m;
    }

    public int getChannels() {
        return mStreamMeta.o;
    }

    public long getBitrate() {
        return mStreamMeta.f;
    }

    public String getLanguage() {
        return mStreamMeta.c;
    }

    public String getTitle() {
        return mStreamMeta.d;
    }

    @Override
    public String toString() {
        return NEAudioTrackInfo.class.getSimpleName() + '{' + getInfoInline() + "}";
    }
}
