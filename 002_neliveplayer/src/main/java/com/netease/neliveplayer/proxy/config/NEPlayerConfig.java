/*
 * Service URLs, each paired with an on/off switch. SERVER_ENV and the white-list pair are static
 * and shared across the whole process, while the other four pairs belong to each instance and are
 * set directly.
 */
package com.netease.neliveplayer.proxy.config;

/**
 * 私有配置：SDK访问的各服务地址及开关。
 * 默认不连接任何服务，使用方需设置地址并打开对应开关。
 */
public class NEPlayerConfig {

    /**
     * 服务器环境，"dev" 打开调试日志
     */
    public static String SERVER_ENV = "online";

    /**
     * 硬件解码白名单查询地址及开关
     */
    public static String QUERY_HW_WHITELIST_URL;
    public static boolean isConnectWhiteList;

    /**
     * 日志上传
     */
    public String uploadLogUrl;
    public boolean isUploadLog;

    /**
     * 调度（GSLB）
     */
    public String gslbUrl;
    public boolean isConnectGslb;

    /**
     * 统计上报
     */
    public String statisticsUrl;
    public boolean isCollectStatistics;

    /**
     * 解密密钥请求
     */
    public String requestDecryptionKeyUrl;
    public boolean isRequestDecryptionKey;
}
