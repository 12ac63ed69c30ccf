/*
 * Holds the key server URL and a disableDecrypt flag. DecryptKeyFetcher reads url from one shared
 * static instance.
 */
package com.netease.neliveplayer.proxy.decrypt;

/**
 * 获取 key 的地址配置，可由业务自定义传入
 */
public final class KeyUrlConfig {
    // 从 url 获取 key 的地址
    public String url;
    // 不使用解密的处理
    public boolean disableDecrypt = false;

    public KeyUrlConfig() {}

    public KeyUrlConfig(String url, boolean disableDecrypt) {
        this.url = url;
        this.disableDecrypt = disableDecrypt;
    }

    @Override
    public String toString() {
        return "getKeyUrl: " + url + " disableDecrypt: " + disableDecrypt;
    }
}
