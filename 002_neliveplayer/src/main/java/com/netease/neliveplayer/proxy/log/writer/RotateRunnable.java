/*
 * Runnable that calls the given writer's onRotate with shrink fixed at false, so no shrinking
 * happens.
 */
package com.netease.neliveplayer.proxy.log.writer;

public final class RotateRunnable implements Runnable {
    final BaseLogWriter writer;
    final boolean shrink = false;

    public RotateRunnable(BaseLogWriter writer) {
        this.writer = writer;
    }

    @Override
    public final void run() {
        this.writer.onRotate(this.shrink);
    }
}
