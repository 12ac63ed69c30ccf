package com.netease.neliveplayer.sdk.constant;

/**
 * 此文件为播放缓冲策略文件
 */

public interface NEBufferStrategy {
    //极速模式: 优先追赶直播沿
    int NELPTOPSPEED = 0;

    //低延时模式
    int NELPLOWDELAY = 1;

    //流畅优先模式
    int NELPFLUENT = 2;

    //抗抖动模式
    int NELPANTIJITTER = 3;

    //延时追赶模式
    int NELPDELAYPULLUP = 4;

}
