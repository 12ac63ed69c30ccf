package com.netease.neliveplayer.sdk.constant;

public class NEPreloadUrlsStatus
{
    // 未开始 进行中 全都完成
    int WAIT=0;
    /**
     * These are package-private instance fields, so reading them needs an instance from within
     * this package.
     */
    int RUNNING=1;
    int COMPLETE=2;
}
