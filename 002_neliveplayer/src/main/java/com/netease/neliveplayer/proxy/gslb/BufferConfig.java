package com.netease.neliveplayer.proxy.gslb;

/**
 * Playback rules that come with a GSLB answer: buffer parameters for the core (the same names as
 * core.NEBufferParams), the analyze duration, and the log-upload switch.
 */
public class BufferConfig {
    public int launchDelay;
    public int bufferTime;
    // 视频
    public int jitterBufSize;
    public int jitterBufMin;
    public int jitterBufMax;
    public int jitterBufUpDur;
    public int jitterBufDownDur;
    public int jitterBufUpH;
    public int jitterBufUpL;
    public int jitterBufDown;
    public int flushBufSize;
    public int flushBufDurH;
    public int flushBufDurM;
    public int flushBufDurL;
    // 音频
    public int aBufTime;
    public int aJitterBufSize;
    public int aJitterBufMin;
    public int aJitterBufMax;
    public int aJitterBufUpDur;
    public int aJitterBufDownDur;
    public int aJitterBufUpH;
    public int aJitterBufUpL;
    public int aJitterBufDown;
    public int aFlushBufSize;
    public int aFlushBufDurH;
    public int aFlushBufDurM;
    public int aFlushBufDurL;
    /**
     * The server asks for the logs: the player remembers the URL and the next init uploads them.
     */
    public boolean rememberLastUrl;
    public boolean uploadStatistics;
    public int analyzeDuration;
    public String cmds;
}
