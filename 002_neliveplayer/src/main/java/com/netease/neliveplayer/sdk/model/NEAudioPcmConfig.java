/*
 * Plain holder for an audio PCM format, a sample rate and a channel count, filled through the
 * public fields or the two-argument constructor.
 */
package com.netease.neliveplayer.sdk.model;

/**
 * 此文件为 Audio PCM 配置数据模型定义类
 */

public class NEAudioPcmConfig {
    /**
     * PCM sample rate
     */
    public int sampleRate;

    /**
     * PCM channel count
     */
    public int channels;

    /**
     * With the no-argument constructor both fields start at -1 instead of 0.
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
        return getClass().getSimpleName() +
                "{" +
                "sampleRate=" + sampleRate +
                " channels=" + channels +
                '}';
    }
}
