/*
 * Reports an outcome as a typed value on success, an int code on failure, or a Throwable.
 */
package com.netease.neliveplayer.sdk;

public interface NECallback<T> {

    /**
     * 成功
     */
    void onSuccess(T t);

    /**
     * 失败
     */
    void onFailed(int code);

    /**
     * 异常
     */
    void onException(Throwable throwable);
}
