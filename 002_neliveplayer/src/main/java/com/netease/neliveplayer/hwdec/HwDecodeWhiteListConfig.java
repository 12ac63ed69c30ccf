/*
 * A plain settings holder; disabled and queryUrl stay false and null until set.
 */
package com.netease.neliveplayer.hwdec;

/**
 * Settings of the hardware-decode white-list query.
 */
public class HwDecodeWhiteListConfig {
    /**
     * A cached answer younger than this (ms) is used without a query.
     */
    public long updateInterval;
    public String queryUrl;
    public boolean disabled;
}
