/*
 * Wraps the pause call on the given pause callback as a Runnable; each run invokes it once.
 */
package com.netease.nim.liveplayer.tasks;

/**
 * 暂停任务
 */

final class PauseTask implements Runnable {

    private final PlayerCore.PauseCallback owner;

    PauseTask(PlayerCore.PauseCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.pause();
    }
}
