/*
 * Runnable, posted to the main thread, that hands a fetch result to the callback unless the
 * fetcher was cancelled.
 */
package com.netease.neliveplayer.proxy.decrypt;

/**
 * KEY 结果传递 将获取的秘钥结果 传到回调函数中
 */
final class KeyResultDelivery implements Runnable {
    final KeyCallback callback;
    final DecryptKeyFetcher.KeyResult result;
    final DecryptKeyFetcher fetcher;

    /**
     * 秘钥结果构造函数
     *
     * @param fetcher 请求密钥的实例
     * @param callback 解析的key回调函数
     * @param result 秘钥封装结果
     */
    KeyResultDelivery(DecryptKeyFetcher fetcher, KeyCallback callback,
            DecryptKeyFetcher.KeyResult result) {
        this.fetcher = fetcher;
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        // Locks the same monitor that cancel uses. So cancel either finishes before this check, or
        // waits until the callback returns.
        synchronized (fetcher) {
            if (callback != null && !fetcher.cancelled) {
                callback.onKeyResult(result.status, result.key);
            }
        }
    }
}
