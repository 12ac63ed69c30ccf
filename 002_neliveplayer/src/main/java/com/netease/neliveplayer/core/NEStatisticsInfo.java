/*
 * Snapshot of playback statistics: public video, audio, cache and timing counters plus a queue of
 * block durations. NEMediaPlayerEngine.getStatisticsInfo returns one from native code, and
 * NEPlayer.StatisticsListener hands one to listeners. Block durations build up through
 * addBlockDuration and setBlockDuration. getBlockDuration drains them, returning each stored value
 * once.
 */
package com.netease.neliveplayer.core;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class NEStatisticsInfo {

    // video
    public int videoReceiveBitRate;
    public int videoReceiveFrameRate;
    public int videoDecodeFrameRate;
    public int videoPlayFrameRate;
    public int videoWidth;
    public int videoHeight;
    // video cache
    public long videoCacheDuration;
    public long videoCacheBytes;
    public long videoCachePackets;

    // audio
    public int audioReceiveBitrate;

    // av
    public float avPtsDiff;

    public int blockCount;
    /**
     * A copy-on-write list, so each add copies the backing array, and toString can iterate it
     * while another thread adds.
     */
    private final CopyOnWriteArrayList<Long> blockDurationList = new CopyOnWriteArrayList<>();

    // audio cache
    public long audioCacheDuration;
    public long audioCacheBytes;
    public long audioCachePackets;
    public long timeDelay;
    public long ptsDiff;
    public long decodeTime;
    // jitter buffer
    public int flushBuffer;

    public long displayTimeDiff;

    public int bsContent;


    /**
     * Not synchronized. It depends on the copy-on-write list for thread-safe appends.
     */
    public void addBlockDuration(long duration) {
        blockDurationList.add(duration);
    }

    /**
     * Appends to the stored durations instead of replacing them, and ignores a null list.
     */
    public synchronized void setBlockDuration(ArrayList<Long> durationList) {
        if (durationList != null){
            blockDurationList.addAll(durationList);
        }
    }

    /**
     * Returns null, not an empty list, when nothing is stored. Otherwise it copies the list and
     * then clears it. For example, after adding 120 and 80, the first call returns [120, 80] and
     * the next returns null.
     */
    public synchronized ArrayList<Long> getBlockDuration(){
        if (blockDurationList.isEmpty()) return null;
        ArrayList<Long> list = new ArrayList<Long>(blockDurationList);
        blockDurationList.clear();
        return list;
    }

    /**
     * Prints the pending block durations without draining them. bsContent is labelled
     * bitrateStreamContent in the output.
     */
    @Override
    public String toString() {
        return "NEStatisticsInfo{" +
                "videoReceiveBitRate=" + videoReceiveBitRate +
                ", videoReceiveFrameRate=" + videoReceiveFrameRate +
                ", videoDecodeFrameRate=" + videoDecodeFrameRate +
                ", videoPlayFrameRate=" + videoPlayFrameRate +
                ", audioReceiveBitrate=" + audioReceiveBitrate +
                ", blockCount=" + blockCount +
                ", flushBuffer=" + flushBuffer +
                ", videoWidth=" + videoWidth +
                ", videoHeight=" + videoHeight +
                ", bitrateStreamContent=" + bsContent +
                ", decodeTime=" + decodeTime +
                ", ptsDiff=" + ptsDiff +
                ", displayTimeDiff=" + displayTimeDiff +
                ", timeDelay=" + timeDelay +
                ", videoCacheDuration=" + videoCacheDuration +
                ", videoCacheBytes=" + videoCacheBytes +
                ", videoCachePackets=" + videoCachePackets +
                ", audioCacheDuration=" + audioCacheDuration +
                ", audioCacheBytes=" + audioCacheBytes +
                ", audioCachePackets=" + audioCachePackets +
                ", avPtsDiff=" + avPtsDiff +
                ", blockDurationList=" + blockDurationList +
                '}';
    }
}
