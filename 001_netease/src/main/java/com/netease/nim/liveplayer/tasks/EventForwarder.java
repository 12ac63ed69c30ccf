/*
 * Adapts the network monitor's listener interface to the player event handler: every event
 * received in onNetworkEvent is passed unchanged to handleNetworkEvent, with no filtering.
 */
package com.netease.nim.liveplayer.tasks;

import com.netease.nim.liveplayer.common.net.NetworkEnums;
import com.netease.nim.liveplayer.common.net.NetworkMonitor;

/**
 * 事件转发器
 */

final class EventForwarder implements NetworkMonitor.NetworkListener {

    private final PlayerEventHandler handler;

    EventForwarder(PlayerEventHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onNetworkEvent(NetworkEnums.Event event) {
        handler.handleNetworkEvent(event);
    }
}
