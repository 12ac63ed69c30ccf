package com.netease.neliveplayer.core;

/**
 * Plain mutable holder returned by NEPlayer.getVideoInfo. All fields are public.
 */
public class VideoInfo {
    public int  width;
    public int  height;
    public boolean  hasAudio;
    public long  cacheBytes;
    public long  cacheDuration;
    public long  cachePackets;
    public long  position;
    public long  duration;
    public long  bufferedBytes;
}
