/*
 * Wraps the onCompleted call on the given buffer callback as a Runnable; each run invokes it once.
 */
package com.netease.nim.liveplayer.tasks;

/**
 * 完成任务
 */

final class CompletedTask implements Runnable {

    private final PlayerCore.BufferCallback owner;

    CompletedTask(PlayerCore.BufferCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.onCompleted();
    }
}
