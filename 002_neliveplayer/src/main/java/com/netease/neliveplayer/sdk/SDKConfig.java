/*
 * Groups SDK-wide settings: log and data-upload listeners, the dynamic-loading config, a
 * timeout-protection flag and the preload refresh interval.
 */
package com.netease.neliveplayer.sdk;

public class SDKConfig
{
    public NELivePlayer.OnLogListener logListener;
    public NELivePlayer.OnDataUploadListener dataUploadListener;
    // 动态加载相关的配置
    public DynamicLoadingConfig dynamicLoadingConfig;
    public boolean isCloseTimeOutProtect;
    public long refreshPreLoadDuration = 1800000;//单位毫秒 默认30分钟
}
