/*
 * Wraps the start call on the given start callback as a Runnable; each run invokes it once.
 */
package com.netease.nim.liveplayer.tasks;

/**
 * 启动任务
 */

final class StartTask implements Runnable {

    private final PlayerCore.StartCallback owner;

    StartTask(PlayerCore.StartCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.start();
    }
}
