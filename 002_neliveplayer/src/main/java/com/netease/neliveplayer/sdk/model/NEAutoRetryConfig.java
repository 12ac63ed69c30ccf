package com.netease.neliveplayer.sdk.model;

/**
 * 此文件为自动重试策略定义
 */

public class NEAutoRetryConfig {
    /**
     * 自动重试次数
     */
    public int count;
    /**
     * 默认的重试间隔时间
     */
    public long delayDefault;

    /**
     * 各次重试采用的间隔时间
     */
    public long[] delayArray;

    /**
     * 自动重试监听
     */
    public OnRetryListener retryListener;

    /**
     * NELivePlayer 开启自动重试的监听
     */
    public interface OnRetryListener {
        /**
         * 重试前的监听回调
         * @param tryCount 第几次尝试
         * @param delay 此次重试的时间间隔
         */
        void onRetry(int tryCount,int delay);
    }
}
