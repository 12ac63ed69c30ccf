/*
 * Plain mutable holder of video size, whether hardware decoding is on, and several startup timing
 * values. NEPlayer.getVideoInfo returns one.
 */
package com.netease.neliveplayer.core;

public class VideoInfo {
    public int  width;
    public int  height;
    public boolean  hardwareDecode;
    public long  firstPicRenderDuration;
    public long  cacheDuration;
    public long  firstScreenTime;
    public long  parseStreamDuration;
    public long  netConnectDuration;
    public long  receiveFirstPacketDuration;
}
