/*
 * A plain holder of public fields with no behaviour: the video size, the decode mode, timings of
 * the connect phases, and the URLs and ids of one session. Callers set and read every value
 * directly, and nothing checks them beyond the default zero and null.
 */
package com.netease.neliveplayer;

/**
 * One playback's connection record: NEPlayerImpl fills it and StatisticsManager reports it.
 * Durations are in milliseconds.
 */
public class PlaybackReport {
    public int videoWidth;
    public int videoHeight;
    public boolean hardwareDecode;
    public long netConnectDuration;
    public long parseStreamDuration;
    public long receiveFirstPacketDuration;
    public long firstPicRenderDuration;
    public long firstScreenTime;
    public long gslbDuration;
    public long totalDuration;
    /**
     * 1 connected (first frame shown), 2 playback aborted by an error before that.
     */
    public int connectStatus;
    public int playFinishReason;
    public String cdnType;
    public String origPullUrl;
    public String pullUrl;
    public String sdkVersion;
    public String sessionId;
    public long createTime;
}
