/*
 * Fetches the location from the shared DeviceInfo instance and stores it in the player's mLocation
 * field, for running on another thread.
 */
package com.netease.neliveplayer;

import com.netease.neliveplayer.proxy.location.DeviceInfo;

final class LocationTask implements Runnable {
    final com.netease.neliveplayer.NEMediaPlayerImpl player;

    LocationTask(com.netease.neliveplayer.NEMediaPlayerImpl player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.mLocation = DeviceInfo.InstanceHolder.INSTANCE.getLocation();
    }
}
