/*
 * Keeps the caller's track list reference itself, not a copy, and when run passes it to setTracks
 * on the track callback.
 */
package com.netease.nim.liveplayer.tasks;

import java.util.List;

/**
 * 设置轨道任务
 */

final class SetTracksTask implements Runnable {

    private final PlayerCore.TrackCallback owner;
    private final List tracks;

    SetTracksTask(PlayerCore.TrackCallback owner, List tracks) {
        this.owner = owner;
        this.tracks = tracks;
    }

    @Override
    public void run() {
        owner.setTracks(tracks);
    }
}
