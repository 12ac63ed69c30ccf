/*
 * Holds a media description as raw Bundles plus typed fields: one MediaMeta with a list of
 * MediaStream entries and direct references to the video and audio streams. Both levels read
 * numbers through the shared parseLong, which accepts Number values or numeric text. The string
 * getters return Bundle values unchanged.
 */
package com.netease.neliveplayer;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The media description that the engine returns as a Bundle (NEMediaPlayerEngine.getMediaMeta),
 * read into fields by NEMediaPlayerCore.
 */
public class MediaMeta {
    /**
     * The source every getter reads, so it must be set before any get call.
     */
    public Bundle bundle;
    public String format;
    public long durationUs;
    public long startUs;
    public long bitrate;
    public MediaStream videoStream;
    public MediaStream audioStream;
    public final List<MediaStream> streams = new ArrayList<>();

    public String getString(String key) {
        return bundle.getString(key);
    }

    /**
     * Values may come as numbers or as text; a missing or unreadable value is 0.
     */
    public int getInt(String key) {
        // Narrowing cast: a value above Integer.MAX_VALUE wraps around, so 4294967297 becomes 1.
        return (int) getLong(key);
    }

    public long getLong(String key) {
        return parseLong(bundle, key);
    }

    static long parseLong(Bundle bundle, String key) {
        Object value = bundle.get(key);
        // Any boxed number goes through longValue, so a Double 12.9 becomes 12.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            // Text must be a plain decimal integer. "12.5" or "abc" fails to parse and gives 0,
            // and so does a missing key.
            return value == null ? 0L : Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * One stream of the media.
     */
    public static class MediaStream {
        /**
         * The stream index given at construction; it cannot change afterwards.
         */
        public final int index;
        public Bundle bundle;
        public String type;
        public String language;
        public String title;
        public String codecName;
        public String codecProfile;
        public String codecLongName;
        public String audioFormat;
        public int bitrate;
        public int width;
        public int height;
        public int fpsNum;
        public int fpsDen;
        public int tbrNum;
        public int tbrDen;
        public int sarNum;
        public int sarDen;
        public int sampleRate;
        public int channels;
        public long channelLayout;

        public MediaStream(int index) {
            this.index = index;
        }

        public String getString(String key) {
            return bundle.getString(key);
        }

        public int getInt(String key) {
            return (int) parseLong(bundle, key);
        }

        public long getLong(String key) {
            return parseLong(bundle, key);
        }

        /**
         * Codec name with its profile, e.g. "h264 (High)"; "N/A" when unknown.
         */
        public String getCodecInline() {
            if (TextUtils.isEmpty(codecName)) {
                return "N/A";
            }
            // The profile is added only when present, so codecName h264 with no profile gives just
            // "h264".
            return TextUtils.isEmpty(codecProfile) ? codecName : codecName + " (" + codecProfile + ")";
        }

        /**
         * Bitrate in readable units; "N/A" when unknown.
         */
        public String getBitrateInline() {
            if (bitrate <= 0) {
                return "N/A";
            }
            // Below 1000 the unit is bit/s. From 1000 up, integer division drops the remainder, so
            // 1500 gives "1 kb/s".
            return bitrate < 1000 ? String.format(Locale.US, "%d bit/s", bitrate)
                    : String.format(Locale.US, "%d kb/s", bitrate / 1000);
        }
    }
}
