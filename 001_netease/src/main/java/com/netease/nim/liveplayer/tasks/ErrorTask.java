/*
 * Wraps the onError call on the given buffer callback as a Runnable; each run invokes it once.
 */
package com.netease.nim.liveplayer.tasks;

/**
 * 错误任务
 */

final class ErrorTask implements Runnable {

    private final PlayerCore.BufferCallback owner;

    ErrorTask(PlayerCore.BufferCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.onError();
    }
}
