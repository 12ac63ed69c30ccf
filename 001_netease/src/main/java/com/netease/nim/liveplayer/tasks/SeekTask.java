/*
 * Captures a seek position at construction and, when run, passes that same fixed value to onSeek
 * on the seek callback.
 */
package com.netease.nim.liveplayer.tasks;

/**
 * seek 任务
 */

final class SeekTask implements Runnable {

    private final PlayerCore.SeekCallback owner;
    private final long position;

    SeekTask(PlayerCore.SeekCallback owner, long position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void run() {
        owner.onSeek(position);
    }
}
