package com.netease.neliveplayer.sdk.model;

import java.util.Map;

/**
 * 此文件为数据源配置：解密、缓存及自定义请求头
 */
public class NEDataSourceConfig {
    /**
     * 解密配置
     */
    public NEDecryptionConfig decryptionConfig;

    /**
     * 缓存配置
     */
    public NECacheConfig cacheConfig;

    /**
     * 自定义HTTP请求头
     */
    public Map<String, String> headers;
}
