/*
 * Wraps the stop call on the given stop callback as a Runnable; each run invokes it once.
 */
package com.netease.nim.liveplayer.tasks;

/**
 * 停止任务
 */

final class StopTask implements Runnable {

    private final PlayerCore.StopCallback owner;

    StopTask(PlayerCore.StopCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.stop();
    }
}
