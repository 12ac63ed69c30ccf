/*
 * Wraps the reset call on the given reset callback as a Runnable; each run invokes it once.
 */
package com.netease.nim.liveplayer.tasks;

/**
 * 重置任务
 */

final class ResetTask implements Runnable {

    private final PlayerCore.ResetCallback owner;

    ResetTask(PlayerCore.ResetCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.reset();
    }
}
