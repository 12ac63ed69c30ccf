/*
 * Shared upload settings read by StatisticsManager: target url, batch size (intervalSeconds,
 * default 60), an optional listener that replaces the HTTP post, and the reported user id.
 */
package com.netease.neliveplayer.proxy.statistics;

import com.netease.neliveplayer.sdk.NELivePlayer;

/**
 * Statistics/上报 相关配置信息
 */
public final class StatisticsConfig {
    public boolean disabled = false;  // 为true时不再采集和上报
    public String url;
    public int intervalSeconds = 60;
    public NELivePlayer.OnDataUploadListener listener;
    public String thirdUserId = "unknown";  // 上报第三方用户ID
}
