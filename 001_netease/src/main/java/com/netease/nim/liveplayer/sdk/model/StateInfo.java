/*
 * Read-only pair of a player STATE and a cause code, returned by getCurrentState and passed to
 * observers through onStateChanged.
 */
package com.netease.nim.liveplayer.sdk.model;

import com.netease.nim.liveplayer.sdk.INIMLivePlayer;

/**
 * 状态
 */
public class StateInfo {
    /**
     * 当前状态
     */
    private INIMLivePlayer.STATE state;
    /**
     * 当state是{@link INIMLivePlayer.STATE#ERROR}使用,为错误码
     */
    private int causeCode;

    /**
     * Any code is accepted for any state without a check; read causeCode only when state is ERROR.
     */
    public StateInfo(INIMLivePlayer.STATE state, int causeCode) {
        this.state = state;
        this.causeCode = causeCode;
    }

    public INIMLivePlayer.STATE getState() {
        return state;
    }

    public int getCauseCode() {
        return causeCode;
    }
}
