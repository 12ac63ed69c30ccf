package com.netease.neliveplayer.serverCmd;

/**
 * Cmd 类型枚举
 */
public enum CmdType {
    /**
     * GET 请求
     * */
    GET,
    /**
     * POST 请求
     */
    POST,
    /**
     * PING命令
     */
    PING,
    /**
     * 路由命令
     */
    TRACEROUTE,
    /**
     * 连续PING命令
     */
    CONTINUOUS_PING
}
