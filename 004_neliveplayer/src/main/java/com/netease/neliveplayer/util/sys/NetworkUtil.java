/*
 * Holder class for NetworkSpeedMode; comparing ordinals ranks the known speeds, but UNKNOWN must
 * be checked for separately.
 */
package com.netease.neliveplayer.util.sys;

public final class NetworkUtil {
    /**
     * Known modes are ordered slowest to fastest, and UNKNOWN comes last.
     */
    public enum NetworkSpeedMode {
        // 低速模式
        LOW,

        // 普通模式
        NORMAL,

        // 高速模式
        HIGH,

        // 未知速度模式
        UNKNOWN
    }
}
