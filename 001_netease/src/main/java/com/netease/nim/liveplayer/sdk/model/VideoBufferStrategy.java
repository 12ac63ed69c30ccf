/*
 * Buffer strategies for VideoOptions.bufferStrategy, each holding a fixed integer code from 0 to
 * 3.
 */
package com.netease.nim.liveplayer.sdk.model;

/**
 * 播放缓存策略枚举
 */
public enum VideoBufferStrategy {

    /**
     * 极速(追赶真播时间戳,适合靠近真实直播时间场景)
     */
    FAST(0),
    /**
     * 低延时(追赶直播,画面优先)
     */
    LOW_LATENCY(1),

    /**
     * 流畅(画质流畅优先)
     */
    FLUENCY(2),

    /**
     * 抗抖动(允许一定的延时,防抖动)
     */
    ANTI_JITTER(3);

    private final int value;

    VideoBufferStrategy(int value) {
        this.value = value;
    }

    /**
     * The code is stored explicitly, so FAST stays 0 and ANTI_JITTER stays 3 even if the constants
     * are reordered.
     */
    public final int getValue() {
        return this.value;
    }
}
