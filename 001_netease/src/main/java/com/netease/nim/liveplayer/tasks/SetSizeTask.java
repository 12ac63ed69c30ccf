/*
 * Captures a width and height at construction and, when run, passes them in that order to setSize
 * on the size callback.
 */
package com.netease.nim.liveplayer.tasks;

/**
 * 设置尺寸任务
 */

final class SetSizeTask implements Runnable {

    private final PlayerCore.SizeCallback owner;
    private final int width;
    private final int height;

    SetSizeTask(PlayerCore.SizeCallback owner, int width, int height) {
        this.owner = owner;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        owner.setSize(width, height);
    }
}
