package com.netease.neliveplayer.sdk.model;

/**
 * 此文件为 SDK 信息
 */

public class NESDKInfo {

    /**
     * SDK版本号
     */
    public String version;

    /**
     * 设备号
     */
    public String deviceId;

}
