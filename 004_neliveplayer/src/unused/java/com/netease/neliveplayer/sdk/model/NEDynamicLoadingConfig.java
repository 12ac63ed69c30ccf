/*
 * Collects settings for dynamic loading: an overall switch, a flag and URL for each CPU
 * architecture, and a listener of the NELivePlayer type. ArchitectureType maps integer codes to
 * those architectures.
 */
package com.netease.neliveplayer.sdk.model;

import com.netease.neliveplayer.sdk.NELivePlayer;

public class NEDynamicLoadingConfig {
    public static enum ArchitectureType{
        NELP_ARCHITECTURE_INVALID(-1),
        NELP_ARCHITECTURE_ARMEABI(0),    //arm架构
        NELP_ARCHITECTURE_ARMEABIV7A(1),    //arm7a架构
        NELP_ARCHITECTURE_ARMEABIV8A(2),    //arm8a架构
        NELP_ARCHITECTURE_X86(3);   //x86架构
        public int value;
        private ArchitectureType(int i) {
            value = i;
        }
        /**
         * Linear search over the constants. Unknown codes, e.g. 5, return
         * NELP_ARCHITECTURE_INVALID rather than null.
         */
        public static ArchitectureType typeOfValue(int value) {
            for (ArchitectureType type:ArchitectureType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return NELP_ARCHITECTURE_INVALID;
        }
        public int getValue() {
            return value;
        }
    }
    public boolean isDynamicLoading;
    /**
     * Each is* flag pairs with the URL field declared right after it.
     */
    public boolean isArmeabi;
    public String armeabiUrl;
    public boolean isArmeabiv7a;
    public String armeabiv7aUrl;
    public boolean isArmeabiv8a;
    public String arm64v8aUrl;
    public boolean isX86;
    public String x86Url;
    public NELivePlayer.OnDynamicLoadingListener onDynamicLoadingListener;
}
