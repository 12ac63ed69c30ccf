/*
 * Holds one batch of playback samples as parallel arrays, where index i of every array belongs to
 * the same sample, written by StatisticsManager.addSample at index count. count is how many slots
 * are valid. The owner resets it to 0 once it reaches capacity. Only blockDurations differs: it is
 * a growing list of every stall duration collected in the batch, not one entry per sample.
 */
package com.netease.neliveplayer.proxy.statistics;

import java.util.ArrayList;

/**
 * 采样Buffer类
 */
public final class SampleBuffer {
    public int[] videoReceiveBitRates;     // 视频码率
    public int[] videoReceiveFrameRates;   // 视频帧率
    public int[] videoDecodeFrameRates;    // 视频解码帧率
    public int[] videoPlayFrameRates;      // 视频播放帧率
    public int[] audioReceiveBitrates;     // 音频码率
    public int[] blockCounts;              // 卡顿次数
    public int[] flushBufferCounts;        // 缓存请求次数
    public int[] bsContents;
    public long[] decodeTimes;
    public long[] ptsDiffs;
    public long[] displayTimeDiffs;
    /**
     * Not indexed by sample. Each sample may add zero or more entries, stored as decimal strings,
     * so its size has no fixed relation to count.
     */
    public ArrayList<String> blockDurations;  // 卡顿时长
    public long[] timestamps;              // 采样点产生时间

    // 资源的分辨率
    public String[] resolutions;

    public long[] timeDelays;
    public long[] videoCacheDurations;
    public long[] videoCacheBytes;
    public long[] videoCachePackets;
    public long[] audioCacheDurations;
    public long[] audioCacheBytes;
    public long[] audioCachePackets;
    public float[] avPtsDiffs;

    /**
     * Every array is allocated with this length. A negative value makes the constructor throw
     * NegativeArraySizeException, and 0 leaves no slot for the first write.
     */
    public final int capacity;                     // 采样历史长度
    /**
     * Next slot to write and number of valid samples. Readers use only indices below it, so older
     * values beyond it are ignored.
     */
    public int count;                      // 实际采样点个数

    public SampleBuffer(int capacity) {
        this.capacity = capacity;

        timestamps = new long[capacity];
        videoReceiveFrameRates = new int[capacity];
        videoDecodeFrameRates = new int[capacity];
        videoPlayFrameRates = new int[capacity];
        videoReceiveBitRates = new int[capacity];
        audioReceiveBitrates = new int[capacity];
        flushBufferCounts = new int[capacity];
        blockCounts = new int[capacity];
        timeDelays = new long[capacity];
        decodeTimes = new long[capacity];
        ptsDiffs = new long[capacity];
        displayTimeDiffs = new long[capacity];
        bsContents = new int[capacity];
        videoCacheDurations = new long[capacity];
        videoCacheBytes = new long[capacity];
        videoCachePackets = new long[capacity];
        audioCacheDurations = new long[capacity];
        audioCacheBytes = new long[capacity];
        audioCachePackets = new long[capacity];
        avPtsDiffs = new float[capacity];

        blockDurations = new ArrayList<>();

        resolutions = new String[capacity];
    }
}
