/*
 * Sets up the SDK's modules once from an NESDKConfig. initSdk stores the application context and
 * fixes the cache and local-storage paths. It then builds a config object for each module:
 * logging, hardware-decode whitelist, GSLB, statistics, dynamic loading and decryption-key
 * requests. Finally it hands the config, with a device-based log level, to StreamPlayer. Several
 * setup methods read sdkConfig.privateConfig without a null check, so ensurePrivateConfig must run
 * before them; initSdk keeps that order, and callers using the public setup methods directly must
 * do the same.
 */
package com.netease.neliveplayer;

import android.content.Context;
import android.util.Log;

import com.netease.neliveplayer.common.device.DeviceUtil;
import com.netease.neliveplayer.util.storage.StorageUtils;
import com.netease.neliveplayer.gslb.GslbWrapper;
import com.netease.neliveplayer.hwdec.DecodeConfig;
import com.netease.neliveplayer.hwdec.HwDecodeSupport;
import com.netease.neliveplayer.drm.key.DecryptionKeyRequest;
import com.netease.neliveplayer.drm.key.MediaKeyFetcher;
import com.netease.neliveplayer.internal.loader.DynamicLoader;
import com.netease.neliveplayer.module.local.LocalStorageManager;
import com.netease.neliveplayer.module.log.LogManager;
import com.netease.neliveplayer.module.log.LogUploadConfig;
import com.netease.neliveplayer.internal.statistics.StatisticsConfig;
import com.netease.neliveplayer.internal.statistics.StatisticsReporter;
import com.netease.neliveplayer.proxy.config.NEPlayerConfig;
import com.netease.neliveplayer.sdk.model.NESDKConfig;
import com.netease.neliveplayer.util.storage.StorageType;

/**
 * LivePlayer SDK 初始化器
 */
public class SdkInitializer {
    /**
     * The cache dir is set before LocalStorageManager gets its base path, and the flush runs only
     * after every setup step. The context argument must be non-null, since getApplicationContext
     * is called on it first.
     */
    public static void initSdk(Context context, NESDKConfig sdkConfig) {
        // 初始化applicationContext的全局变量
        ContextHolder.context = context.getApplicationContext();

        StorageUtils.setCacheDir(context, StorageUtils.getExternalCacheDirPath(context.getApplicationContext()) + "/app");

        LocalStorageManager.getInstance().init(context, StorageUtils.getBasePath(StorageType.TYPE_FILE));

        // 如果没有设置privateConfig 就新建一个默认的
        ensurePrivateConfig(sdkConfig);

        setupLogging(context, sdkConfig);

        setupHardwareWhitelist(context, sdkConfig);

        setupGslb(context, sdkConfig);

        setupStatistics(context , sdkConfig);

        setupDynamicLoading(context, sdkConfig);

        setupDecryptionKey(sdkConfig);

        setupLogLevel(sdkConfig);

        LocalStorageManager.getInstance().flush();
    }

    /**
     * Mutates the caller's config in place and leaves an existing privateConfig alone, so repeated
     * calls are harmless.
     */
    public static void ensurePrivateConfig(NESDKConfig sdkConfig) {
        if (sdkConfig.privateConfig == null) {
            sdkConfig.privateConfig = new NEPlayerConfig();
        }
    }

    public static void setupStatistics(Context context, NESDKConfig sdkConfig) {
        StatisticsConfig statisticsConfig = new StatisticsConfig();
        // The flag is inverted: isCollectStatistics true gives disableDefaultStat false.
        statisticsConfig.disableDefaultStat = !sdkConfig.privateConfig.isCollectStatistics;
        statisticsConfig.statUrl = sdkConfig.privateConfig.statisticsUrl;
        statisticsConfig.statUploadListener = sdkConfig.dataUploadListener;
        statisticsConfig.userId = sdkConfig.thirdUserId;
        StatisticsReporter.setConfig(statisticsConfig);
    }

    public static void setupHardwareWhitelist(Context context, NESDKConfig sdkConfig) {
        // The cache time works out to 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, computed as long
        // because of the 1000L operand. The whitelist URL and on/off switch come from static
        // NEPlayerConfig fields, not from sdkConfig.privateConfig.
        DecodeConfig decodeConfig = new DecodeConfig();
        // 设置白名单缓存时间, 默认7天
        decodeConfig.cacheDuration = 7 * 24 * 60 * 60 * 1000L;
        // 设置白名单服务获取地址
        decodeConfig.queryUrl = NEPlayerConfig.QUERY_HW_WHITELIST_URL;
        // 是否禁用拉取白名单服务
        decodeConfig.disableWhitelist = !NEPlayerConfig.isConnectWhiteList;
        HwDecodeSupport.getInstance().init(context, decodeConfig);
        HwDecodeSupport.getInstance().setOnSupportDecodeListener(sdkConfig.supportDecodeListener);
    }

    public static void setupLogging(Context context, NESDKConfig sdkConfig) {
        LogUploadConfig logUploadConfig = new LogUploadConfig();
        logUploadConfig.userId = sdkConfig.thirdUserId;
        logUploadConfig.logDir = StorageUtils.getBasePath(StorageType.TYPE_LOG);
        logUploadConfig.uploadUrl = sdkConfig.privateConfig.uploadLogUrl;
        logUploadConfig.disableUpload = !sdkConfig.privateConfig.isUploadLog;
        // wifiLogDir and mobileLogDir both get 2 on a device that DeviceUtil rates
        // high-performance, and 4 otherwise.
        logUploadConfig.wifiLogDir = DeviceUtil.isHighPerformance() ? 2 : 4;
        logUploadConfig.mobileLogDir = DeviceUtil.isHighPerformance() ? 2 : 4;
        // 2 × 1024 × 1024 = 2,097,152. This size and the count and retry limits below are fixed,
        // not read from sdkConfig.
        logUploadConfig.perLogFileSize = 2 * 1024 * 1024L;
        logUploadConfig.maxLogCount = 20;
        logUploadConfig.uploadRetryCount = 10;

        LogManager.getInstance().init(context, logUploadConfig);
        LogManager.getInstance().setLogListener(sdkConfig.logListener);
        LogManager.getInstance().setDataUploadListener(sdkConfig.dataUploadListener);
    }

    public static void setupGslb(Context context, NESDKConfig sdkConfig) {
        GslbWrapper.init(context);
        GslbWrapper.setConnectGslb(sdkConfig.privateConfig.isConnectGslb);
        // Long division followed by the int cast truncates: 90,500 becomes 90, and any value below
        // 1000 becomes 0.
        GslbWrapper.setRefreshInterval((int) (sdkConfig.refreshPreLoadDuration / 1000));
        GslbWrapper.setGslbUrl(sdkConfig.privateConfig.gslbUrl);
    }

    public static void setupDynamicLoading(Context context, NESDKConfig sdkConfig) {
        DynamicLoader.getInstance().init(context, sdkConfig.dynamicLoadingConfig);
    }

    public static void setupDecryptionKey(NESDKConfig sdkConfig) {
        DecryptionKeyRequest keyRequest = new DecryptionKeyRequest(sdkConfig.privateConfig.requestDecryptionKeyUrl,
                sdkConfig.privateConfig.isRequestDecryptionKey);
        MediaKeyFetcher.setConfig(keyRequest);
    }

    public static void setupLogLevel(NESDKConfig sdkConfig) {
        // Log.DEBUG (3) on high-performance devices, Log.INFO (4) otherwise.
        int logLevel = DeviceUtil.isHighPerformance() ? Log.DEBUG : Log.INFO;
        StreamPlayer.setSdkConfig(sdkConfig, logLevel);
    }
}
