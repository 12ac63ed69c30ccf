/*
 * Wraps the onBuffering call on the given buffer callback as a Runnable; each run invokes it once.
 */
package com.netease.nim.liveplayer.tasks;

/**
 * 缓冲中任务
 */

final class BufferingTask implements Runnable {

    private final PlayerCore.BufferCallback owner;

    BufferingTask(PlayerCore.BufferCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.onBuffering();
    }
}
