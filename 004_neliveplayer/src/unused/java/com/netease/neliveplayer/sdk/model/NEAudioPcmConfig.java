/*
 * Holds a PCM audio format as two public fields, sample rate and channel count, which toString
 * prints together.
 */
package com.netease.neliveplayer.sdk.model;

public class NEAudioPcmConfig {
    public int sampleRate;
    public int channels;

    /**
     * Both fields start at -1 rather than 0 until a caller assigns real values.
     */
    public NEAudioPcmConfig() {
        this.sampleRate = -1;
        this.channels = -1;
    }

    public NEAudioPcmConfig(int sampleRate, int channels) {
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    @Override
    public String toString() {
        return NEAudioPcmConfig.class.getSimpleName() + "{sampleRate=" + sampleRate + " channels=" + channels + '}';
    }
}
