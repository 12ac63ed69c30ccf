/*
 * Read-only view of one audio stream's metadata. Each getter returns the matching field of the
 * wrapped stream at the moment it is called, and toString joins those fields into one readable
 * line.
 */
package com.netease.neliveplayer.sdk.model;

import com.netease.neliveplayer.MediaMeta;

import java.util.Locale;

/**
 * 此文件为 Audio 轨道信息数据模型定义类
 */

public class NEAudioTrackInfo {

    private MediaMeta.MediaStream mStreamMeta;

    /**
     * A null stream is rejected here, so every getter and the summary can dereference the stream
     * without checking.
     */
    public NEAudioTrackInfo(MediaMeta.MediaStream streamMeta) {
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
     * Get the audio sampling rate
     */
    public int getSampleRate() {
        return mStreamMeta.sampleRate;
    }

    /***
     * Gets the number of audio channels
     */
    public int getChannels() {
        return mStreamMeta.channels;
    }

    /***
     * Get audio bitrate
     */
    public long getBitrate() {
        return mStreamMeta.bitrate;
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
     * Builds eight comma-separated parts: the AUDIO tag, codec, bitrate, sample rate, channel
     * layout, audio format, language and title. A sample rate or layout at or below zero prints
     * N/A, and any other layout is printed in hex, so 63 becomes 3f. A null language or title
     * appears as the text null through string concatenation. Example: AUDIO, codec, bitrate, 44100
     * Hz, stereo, format, language, title.
     */
    private String getInfoInline() {
        // channel layout: 4 = mono, 3 = stereo
        return "AUDIO, " +
                mStreamMeta.getCodecInline() +
                ", " +
                mStreamMeta.getBitrateInline() +
                ", " +
                (mStreamMeta.sampleRate <= 0
                        ? "N/A"
                        : String.format(Locale.US, "%d Hz", mStreamMeta.sampleRate)) +
                ", " +
                (mStreamMeta.channelLayout <= 0L
                        ? "N/A"
                        : (mStreamMeta.channelLayout == 4L
                                ? "mono"
                                : (mStreamMeta.channelLayout == 3L
                                        ? "stereo"
                                        : String.format(Locale.US, "%x", mStreamMeta.channelLayout)))) +
                ", " +
                mStreamMeta.audioFormat +
                ", " +
                getLanguage() +
                ", " +
                mStreamMeta.title;
    }
}
