/*
 * Holds dynamic-loading settings: one boolean per processor architecture, a dynamic-loading switch
 * and a listener, plus an enum that maps int codes to architecture types.
 */
package com.netease.neliveplayer.sdk;

public class DynamicLoadingConfig
{
    public boolean isArmeabi;
    public boolean isArmeabiv7a;
    public boolean isArmeabiv8a;
    public boolean isX86;
    public boolean isDynamicLoading;
    public NELivePlayer.OnDynamicLoadingListener onDynamicLoadingListener;
    
    public enum ArchitectureType
    {
        NELP_ARCHITECTURE_INVALID(-1), 
        NELP_ARCHITECTURE_ARMEABI(0), 
        NELP_ARCHITECTURE_ARMEABIV7A(1), 
        NELP_ARCHITECTURE_ARMEABIV8A(2), 
        NELP_ARCHITECTURE_X86(3);
        private int value;
        
        private ArchitectureType(int value) {
            this.value = value;
        }
        
        public final int getValue() {
            return this.value;
        }
        
        /**
         * Scans values() in declaration order and returns the first constant whose code equals
         * type; a code with no match, such as 7, yields NELP_ARCHITECTURE_INVALID, as does -1.
         */
        public static ArchitectureType typeOfValue(int type) {
            for (ArchitectureType elem : values()) {
                if (elem.getValue() == type) {
                    return elem;
                }
            }
            return ArchitectureType.NELP_ARCHITECTURE_INVALID;
        }
    }
}
