/*
 * Settings for dynamic loading: a master switch, a download address and an enable flag for each of
 * four CPU architectures, and a listener for loading events. ArchitectureType maps integer codes
 * to those architectures.
 */
package com.netease.neliveplayer.sdk.model;

import com.netease.neliveplayer.sdk.NELivePlayer;

/**
 * 此文件为动态加载模块配置类
 */

public class NEDynamicLoadingConfig {

    /**
     * Codes 0 to 3 name the architectures, and -1 is kept for any code that matches none of them.
     */
    public enum ArchitectureType {
        NELP_ARCHITECTURE_INVALID(-1),      // 无效
        NELP_ARCHITECTURE_ARMEABI(0),       // arm架构
        NELP_ARCHITECTURE_ARMEABIV7A(1),    // armv7架构
        NELP_ARCHITECTURE_ARMEABIV8A(2),    // arm64
        NELP_ARCHITECTURE_X86(3);           // x86架构

        private int value;
        ArchitectureType(int value) {
            this.value = value;
        }
        public final int getValue() {
            return this.value;
        }

        /**
         * Linear scan over the constants. A code with no match, such as 5, returns
         * NELP_ARCHITECTURE_INVALID instead of null, so callers can compare against that constant.
         */
        public static ArchitectureType typeOfValue(int value) {
            for (ArchitectureType type: values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return NELP_ARCHITECTURE_INVALID;
        }
    }

    /**
     * 开启动态加载
     */
    public boolean isDynamicLoading;

    /**
     * arm架构链接
     */
    public String armeabiUrl;

    /**
     * arm架构是否启用
     */
    public boolean isArmeabi;

    /**
     * arm64架构链接
     */
    public String arm64v8aUrl;

    /**
     * arm64架构是否启用
     */
    public boolean isArmeabiv8a;

    /**
     * armv7架构链接
     */
    public String armeabiv7aUrl;

    /**
     * armv7架构是否启用
     */
    public boolean isArmeabiv7a;

    /**
     * x86架构链接
     */
    public String x86Url;

    /**
     * x86架构是否启用
     */
    public boolean isX86;

    /**
     * 动态加载回调
     */
    public NELivePlayer.OnDynamicLoadingListener onDynamicLoadingListener;

}
