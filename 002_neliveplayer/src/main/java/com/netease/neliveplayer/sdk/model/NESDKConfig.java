package com.netease.neliveplayer.sdk.model;

import com.netease.neliveplayer.proxy.config.NEPlayerConfig;
import com.netease.neliveplayer.sdk.NELivePlayer;

/**
 * 此类为SDK调用过程中的全局配置
 */

public class NESDKConfig {

    /**
     * 日志外抛 监听
     */
    public NELivePlayer.OnLogListener logListener;

    /**
     * 支持的解码器监听
     */
    public NELivePlayer.OnSupportDecodeListener supportDecodeListener;

    /**
     * 第三方用户ID
     */
    public String thirdUserId;

    /**
     * 预加载播放地址的刷新周期
     */
    public long refreshPreLoadDuration = 1800000;

    /**
     * 数据上报监听
     */
    public NELivePlayer.OnDataUploadListener dataUploadListener;

    /**
     * 动态加载模块配置
     */
    public NEDynamicLoadingConfig dynamicLoadingConfig;

    /**
     * 私有配置
     */
    public NEPlayerConfig privateConfig;

    /**
     * 是否关闭超时保护
     */
    public boolean isCloseTimeOutProtect;


}
