/*
 * Holds one batch of playback statistics as parallel arrays, one array per metric, so index i in
 * every array describes the same sample. Block durations are the exception: they sit in a growing
 * list that is not indexed by sample.
 */
package com.netease.neliveplayer.internal.statistics;

import java.util.ArrayList;

public class StatisticsSamples {
    /**
     * Number of filled slots. Only indices 0 to sampleCount-1 are valid. Resetting the count
     * leaves old values in the arrays, and the next samples overwrite them.
     */
    public int sampleCount;

    public long[] timestamps;
    public int[] videoRecvFps;
    public int[] videoDecodeFps;
    public int[] videoPlayFps;
    public int[] videoRecvKbps;
    public int[] audioRecvKbps;
    public int[] blockCounts;
    public int[] flushBufferCounts;
    /**
     * Gathers every block duration from every sample in the batch, so its length is unrelated to
     * sampleCount. It is the only per-batch store that needs clearing.
     */
    public ArrayList<String> blockDurations;
    public int[] bsContents;
    public long[] decodeTimes;
    public long[] ptsDiffs;
    public long[] displayTimeDiffs;
    public long[] timeDelays;
    public long[] videoCacheDurations;
    public long[] videoCacheBytes;
    public long[] videoCachePackets;
    public long[] audioCacheDurations;
    public long[] audioCacheBytes;
    public long[] audioCachePackets;
    public float[] avPtsDiffs;
    public String[] resolutions;

    /**
     * Length of every per-sample array. It is fixed here, so a later config change does not resize
     * an existing batch.
     */
    public final int capacity;

    public StatisticsSamples(int capacity) {
        this.capacity = capacity;
        this.timestamps = new long[capacity];
        this.videoRecvFps = new int[capacity];
        this.videoDecodeFps = new int[capacity];
        this.videoPlayFps = new int[capacity];
        this.videoRecvKbps = new int[capacity];
        this.audioRecvKbps = new int[capacity];
        this.blockCounts = new int[capacity];
        this.flushBufferCounts = new int[capacity];
        this.bsContents = new int[capacity];
        this.decodeTimes = new long[capacity];
        this.ptsDiffs = new long[capacity];
        this.displayTimeDiffs = new long[capacity];
        this.timeDelays = new long[capacity];
        this.videoCacheDurations = new long[capacity];
        this.videoCacheBytes = new long[capacity];
        this.videoCachePackets = new long[capacity];
        this.audioCacheDurations = new long[capacity];
        this.audioCacheBytes = new long[capacity];
        this.audioCachePackets = new long[capacity];
        this.avPtsDiffs = new float[capacity];
        this.blockDurations = new ArrayList<>();
        this.resolutions = new String[capacity];
    }
}
