/*
 * Plain holder of the player name and the type and decoder-mode strings for each stream.
 */
package com.netease.neliveplayer;

public class NEMediaInfo {
    public String mMediaPlayerName;
    public String mVideoStreamType;
    public String mVideoDecoderMode;
    public String mAudioStreamType;
    public String mAudioDecoderMode;
}
