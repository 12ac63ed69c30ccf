package com.netease.neliveplayer.core;

import java.util.TimerTask;

/**
 * Feeds the SEI position of the clock source player to the owner as its external clock.
 */
final class ClockSyncTask extends TimerTask {
    final NEMediaPlayerCore owner;

    ClockSyncTask(NEMediaPlayerCore owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Seek positions are not pushed. A collected source is skipped.
        if(this.owner.mClockSource == null) {
            return;
        }
        NEMediaPlayerCore source;
        if((source = this.owner.mClockSource.get()) != null && !source.mSeeking && !this.owner.mSeeking) {
            long seiPosition = source.mPlayerEngine.getCurrentSeiPosition();
            this.owner.mPlayerEngine.setPropertyLong(this.owner.PROP_EXTERNAL_CLOCK_POSITION, seiPosition);
        }
    }
}
