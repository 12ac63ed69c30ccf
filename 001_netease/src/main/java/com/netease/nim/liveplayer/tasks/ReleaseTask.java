/*
 * Wraps the release call on the given release callback as a Runnable; each run invokes it once.
 */
package com.netease.nim.liveplayer.tasks;

/**
 * 释放任务
 */

final class ReleaseTask implements Runnable {

    private final PlayerCore.ReleaseCallback owner;

    ReleaseTask(PlayerCore.ReleaseCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.release();
    }
}
