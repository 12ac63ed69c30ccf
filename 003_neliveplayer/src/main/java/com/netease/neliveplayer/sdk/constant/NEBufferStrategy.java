package com.netease.neliveplayer.sdk.constant;

/**
 * 缓冲策略
 */
public interface NEBufferStrategy {

    /**
     * 极速优先
     */
    int NELPTOPSPEED = 0;
    /**
     * 低延时优先
     */
    int NELPLOWDELAY = 1;
    /**
     * 流畅度优先
     */
    int NELPFLUENT = 2;
    /**
     * 抗抖动优先
     */
    int NELPANTIJITTER=3;
    /**
     * 延时拉升
     */
    int NELPDELAYPULLUP=4;

    /**
     * 延时急拉
     */
    int NELPDELAYPULLUPULTRA=5;
}
