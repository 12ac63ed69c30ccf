/*
 * Holder class for the Event enum. Its constants pair up: connection established and broken,
 * network unavailable and available, background data off and on, with keep-alive timeout and
 * network change standing alone. ordinal() follows the listed order, so reordering changes any
 * stored ordinals.
 */
package com.netease.neliveplayer.proxy.gslb;

public final class NENetworkEnums {
    /**
     * Connection and network state events. Each is a plain constant that carries no data.
     */
    public enum Event {
        /**
         * 连接成功
         */
        CONN_ESTABLISHED,
        /**
         * 连接断开
         */
        CONN_BROKEN,
        /**
         * 连接刷新超时
         */
        KEEP_ALIVE_TIMEOUT,
        /**
         * 网络不可用
         */
        NETWORK_UNAVAILABLE,

        /**
         * 网络可用
         */
        NETWORK_AVAILABLE,

        /**
         * 网络变化
         */
        NETWORK_CHANGE,
        /**
         * 后台数据关闭
         */
        BACKGROUND_DATA_OFF,
        /**
         * 后台数据打开
         */
        BACKGROUND_DATA_ON
    }
}
