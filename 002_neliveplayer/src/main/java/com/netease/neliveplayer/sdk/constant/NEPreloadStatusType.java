package com.netease.neliveplayer.sdk.constant;

/**
 * 此文件为预加载状态定义文件
 */

public interface NEPreloadStatusType {

    /**
     * 等待加载
     */
    int WAIT = 0;

    /**
     * 加载中
     */
    int RUNNING = 1;

    /**
     * 加载完成
     */
    int COMPLETE = 2;

}
