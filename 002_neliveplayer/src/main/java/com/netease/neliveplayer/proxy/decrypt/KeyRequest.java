/*
 * A plain holder of the four string parameters of a key request.
 */
package com.netease.neliveplayer.proxy.decrypt;

/**
 * 获取解密 key 的请求参数
 */
public final class KeyRequest {
    public String accid;
    public String appKey;
    public String token;
    public String transferToken;
}
