/*
 * Turns a decoder's name into one of three fixed ranks, and logs the chosen decoder together with
 * its rank and mime type.
 */
package com.netease.neliveplayer;

import android.media.MediaCodecInfo;
import android.util.Log;

import java.util.Locale;

/**
 * A decoder that can play a mime type, ranked for NEMediaPlayerCore's codec selection: the highest
 * rank wins, and a rank below 600 is not used.
 */
public class CodecCandidate {
    private static final String TAG = "CodecCandidate";

    public static final int RANK_SOFTWARE = 200;
    public static final int RANK_ACCEPTABLE = 600;
    public static final int RANK_HARDWARE = 800;

    public MediaCodecInfo codecInfo;
    public int rank;

    /**
     * Returns null for a codec without a name. Software decoders rank below the acceptable level,
     * so they are never chosen over the player's own decoding.
     */
    public static CodecCandidate of(MediaCodecInfo codecInfo, String mime) {
        String name = codecInfo.getName();
        if (name == null) {
            return null;
        }
        String lower = name.toLowerCase(Locale.US);
        CodecCandidate candidate = new CodecCandidate();
        candidate.codecInfo = codecInfo;
        // Checked before the hardware prefixes because these software names also begin with omx.
        // or c2. For example, omx.google.h264.decoder ranks 200, not 800.
        if (lower.startsWith("omx.google.") || lower.startsWith("c2.android.") || lower.contains(".sw.")) {
            candidate.rank = RANK_SOFTWARE;
        } else if (lower.startsWith("omx.") || lower.startsWith("c2.")) {
            candidate.rank = RANK_HARDWARE;
        } else {
            // Any other name ranks exactly at the acceptable level, so it can still be chosen.
            candidate.rank = RANK_ACCEPTABLE;
        }
        return candidate;
    }

    public void markSelected(String mime) {
        // Only logs; selecting a candidate changes neither its rank nor any other state.
        Log.i(TAG, String.format(Locale.US, "%s for %s: rank %d", codecInfo.getName(), mime, rank));
    }
}
