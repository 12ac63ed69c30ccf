/*
 * Captures a timeout value at construction and, when run, passes it unchanged to setTimeout on the
 * timeout callback.
 */
package com.netease.nim.liveplayer.tasks;

/**
 * 设置超时任务
 */

final class SetTimeoutTask implements Runnable {

    private final PlayerCore.TimeoutCallback owner;
    private final int timeout;

    SetTimeoutTask(PlayerCore.TimeoutCallback owner, int timeout) {
        this.owner = owner;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        owner.setTimeout(timeout);
    }
}
