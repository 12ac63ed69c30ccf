/*
 * Wraps the onPlaying call on the given buffer callback as a Runnable; each run invokes it once.
 */
package com.netease.nim.liveplayer.tasks;

/**
 * 播放中任务
 */

final class PlayingTask implements Runnable {

    private final PlayerCore.BufferCallback owner;

    PlayingTask(PlayerCore.BufferCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.onPlaying();
    }
}
