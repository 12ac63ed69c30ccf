/*
 * Runnable posted to the event handler, delivering one info code with extra 0 to the owner's info
 * listener.
 */
package com.netease.neliveplayer.core;

final class NotifyTask implements Runnable {
    final int what;
    final int extra;
    final NEMediaPlayerCore owner;

    NotifyTask(NEMediaPlayerCore owner, int what) {
        this.owner = owner;
        this.what = what;
        this.extra = 0;
    }

    @Override
    public final void run() {
        this.owner.notifyInfo(this.what, this.extra);
    }
}
