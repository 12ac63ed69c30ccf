/*
 * Captures a player state and its numeric code at construction and, when run, applies both through
 * applyCurrentState on the PlayerCore itself rather than through a callback interface.
 */
package com.netease.nim.liveplayer.tasks;

import com.netease.nim.liveplayer.sdk.INIMLivePlayer;

/**
 * 状态变化任务
 */

final class StateChangeTask implements Runnable {

    private final PlayerCore owner;
    private final INIMLivePlayer.STATE state;
    private final int stateCode;

    StateChangeTask(PlayerCore owner, INIMLivePlayer.STATE state, int stateCode) {
        this.owner = owner;
        this.state = state;
        this.stateCode = stateCode;
    }

    @Override
    public void run() {
        owner.applyCurrentState(state, stateCode);
    }
}
