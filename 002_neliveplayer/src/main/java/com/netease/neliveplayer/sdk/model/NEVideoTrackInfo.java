/*
 * Read-only view of one video stream's metadata. Getters read the wrapped stream's fields when
 * called, and getFps derives frames per second from a numerator and a denominator. toString
 * condenses codec, bitrate, size, aspect ratio, frame rate, language and title into one line.
 */
package com.netease.neliveplayer.sdk.model;

import com.netease.neliveplayer.MediaMeta;

import java.util.Locale;

/**
 * 此文件为 Video 轨道信息数据模型定义类
 */

public class NEVideoTrackInfo {

    private MediaMeta.MediaStream mStreamMeta;

    /**
     * Rejecting null here lets every getter dereference the stream unchecked.
     */
    public NEVideoTrackInfo(MediaMeta.MediaStream streamMeta) {
        if (streamMeta == null)
            throw new IllegalArgumentException("invalid streamMeta");

        mStreamMeta = streamMeta;
    }

    /***
     * Get the codec name
     */
    public String getCodecName() {
        return mStreamMeta.codecName;
    }

    /***
     * Get the video bitrate
     */
    public long getBitrate() {
        return mStreamMeta.bitrate;
    }

    /***
     * Get video width
     */
    public int getWidth() {
        return mStreamMeta.width;
    }

    /***
     * Get video height
     */
    public int getHeight() {
        return mStreamMeta.height;
    }

    /***
     * Get the video frame rate
     */
    public float getFps() {
        // Both parts must be positive, so a zero or missing denominator gives 0 instead of
        // Infinity or NaN from float division. For example, 30000 over 1001 gives about 29.97.
        if (mStreamMeta.fpsDen > 0 && mStreamMeta.fpsNum > 0) {
            return ((float)mStreamMeta.fpsNum) / mStreamMeta.fpsDen;
        } else {
            return 0;
        }
    }

    /***
     * Get track language
     */
    public String getLanguage() {
        return mStreamMeta.language;
    }

    /***
     * Get track title
     */
    public String getTitle() {
        return mStreamMeta.title;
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
     * Size prints N/A unless width and height are both positive, and the sample aspect ratio is
     * added only when both of its parts are positive, as in 1920 x 1080 [SAR 1:1]. The frame rate
     * uses the same check as getFps but prints the float as text, so 25 over 1 shows 25.0.
     * Locale.US keeps the digits the same under any device locale.
     */
    private String getInfoInline() {
        return "VIDEO, " +
                mStreamMeta.getCodecInline() +
                ", " +
                mStreamMeta.getBitrateInline() +
                ", " +
                (mStreamMeta.width <=0 || mStreamMeta.height <= 0
                        ? "N/A"
                        : (mStreamMeta.sarNum <= 0 || mStreamMeta.sarDen <= 0
                                ? String.format(Locale.US, "%d x %d", mStreamMeta.width, mStreamMeta.height)
                                : String.format(Locale.US, "%d x %d [SAR %d:%d]", mStreamMeta.width, mStreamMeta.height, mStreamMeta.sarNum, mStreamMeta.sarDen))) +
                ", " +
                (mStreamMeta.fpsNum <= 0 || mStreamMeta.fpsDen <= 0
                        ? "N/A"
                        : String.valueOf(((float)mStreamMeta.fpsNum) / mStreamMeta.fpsDen)) +
                ", " +
                getLanguage() +
                ", " +
                mStreamMeta.title;
    }
}
