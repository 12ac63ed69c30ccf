/*
 * Calls switchUrl on the player only while it is unprepared, not already changing URL, flagged
 * mIsNeitib, and has an mPlayCnt above 1.
 */
package com.netease.neliveplayer;

final class SwitchUrlTask implements Runnable {
    final com.netease.neliveplayer.NEMediaPlayerImpl player;

    SwitchUrlTask(com.netease.neliveplayer.NEMediaPlayerImpl player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player.mPrepared || player.mUrlChangeState || !player.mIsNeitib || player.mPlayCnt <= 1) {
            return;

        }
        player.switchUrl();
    }
}
