package com.netease.neliveplayer.sdk.model;

/**
 * 此文件为点播缓存配置
 */
public class NECacheConfig {
    /**
     * 是否缓存
     */
    public boolean isCache;

    /**
     * 缓存目录，为空时使用SDK临时目录
     */
    public String cachePath;
}
