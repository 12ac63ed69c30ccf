package com.netease.neliveplayer.misc;

/**
 * Element type of the engine's play-info list (NEMediaPlayerEngine.parsePlayInfoList).
 */
public class PlayInfo {
}
