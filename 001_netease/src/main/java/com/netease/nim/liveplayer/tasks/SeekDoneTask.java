/*
 * Wraps the onSeekDone call on the given buffer callback as a Runnable; each run invokes it once.
 */
package com.netease.nim.liveplayer.tasks;

/**
 * seek 完成任务
 */

final class SeekDoneTask implements Runnable {

    private final PlayerCore.BufferCallback owner;

    SeekDoneTask(PlayerCore.BufferCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.onSeekDone();
    }
}
