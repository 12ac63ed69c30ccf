package com.netease.neliveplayer.proxy.decrypt;

/**
 * 获取解密 key 的结果回调，在主线程调用
 */
public interface KeyCallback {
    /**
     * @param status 1 成功（0 也视为成功），4 参数错误，5 超时，6 失败
     * @param key 成功时为解密 key
     */
    void onKeyResult(int status, byte[] key);
}
