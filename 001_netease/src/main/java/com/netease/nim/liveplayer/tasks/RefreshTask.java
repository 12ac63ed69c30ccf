/*
 * Wraps the refresh call on the given buffer callback as a Runnable; each run invokes it once.
 */
package com.netease.nim.liveplayer.tasks;

/**
 * 刷新任务
 */

final class RefreshTask implements Runnable {

    private final PlayerCore.BufferCallback owner;

    RefreshTask(PlayerCore.BufferCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.refresh();
    }
}
