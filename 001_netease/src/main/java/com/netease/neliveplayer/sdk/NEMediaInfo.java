/*
 * Plain holder of five public string fields describing decoders, stream types and player name.
 */
package com.netease.neliveplayer.sdk;

public class NEMediaInfo {
    public String  mVideoDecoderMode;
    public String mVideoStreamType;
    public String  mAudioDecoderMode;
    public String  mAudioStreamType;
    public String  mMediaPlayerName;
}
