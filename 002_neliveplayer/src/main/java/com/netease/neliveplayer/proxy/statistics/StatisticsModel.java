/*
 * Carries one snapshot of playback figures in twenty mutable fields: nine ints, ten longs and one
 * float. Every field starts at zero, and each setter stores its argument unchanged with no range
 * check. The object therefore holds whatever the code filling it wrote, and toString reports those
 * values as-is.
 */
package com.netease.neliveplayer.proxy.statistics;

/**
 * Setting one field leaves the others untouched. A reused instance keeps earlier values in any
 * field that is not set again, so it can mix figures from different moments.
 */
public class StatisticsModel {
    /**
     * The first nine fields are ints and top out at Integer.MAX_VALUE. A caller passing in a
     * larger long value has to narrow it first, which can wrap it to a wrong or negative number.
     */
    private int videoReceiveBitRate;
    private int videoReceiveFrameRate;
    private int videoPlayFrameRate;
    private int audioReceiveBitrate;
    private int blockCount;
    private int flushBuffer;
    private int videoWidth;
    private int videoHeight;
    private int bitrateStreamContent;
    /**
     * From here the fields are longs and keep a 64-bit range. Their units are whatever the code
     * filling them uses, since this class neither converts nor names them.
     */
    private long decodeTime;
    private long ptsDiff;
    private long displayTimeDiff;
    private long timeDelay;
    /**
     * Video and audio cache figures come as matching triples of duration, bytes and packets. Each
     * is set on its own and nothing ties the three together, so they can disagree if they are
     * filled at different times.
     */
    private long videoCacheDuration;
    private long videoCacheBytes;
    private long videoCachePackets;
    private long audioCacheDuration;
    private long audioCacheBytes;
    private long audioCachePackets;
    /**
     * This is the only float field, so it alone can hold a fractional value such as 0.5.
     */
    private float avPtsDiff;

    /**
     * Each getter returns the stored value and each setter overwrites it, with no derivation or
     * clamping. For example, setVideoWidth(-1) reads back as -1.
     */
    public int getVideoReceiveBitRate() {
        return videoReceiveBitRate;
    }

    public void setVideoReceiveBitRate(int videoReceiveBitRate) {
        this.videoReceiveBitRate = videoReceiveBitRate;
    }

    public int getVideoReceiveFrameRate() {
        return videoReceiveFrameRate;
    }

    public void setVideoReceiveFrameRate(int videoReceiveFrameRate) {
        this.videoReceiveFrameRate = videoReceiveFrameRate;
    }

    public int getVideoPlayFrameRate() {
        return videoPlayFrameRate;
    }

    public void setVideoPlayFrameRate(int videoPlayFrameRate) {
        this.videoPlayFrameRate = videoPlayFrameRate;
    }

    public int getAudioReceiveBitrate() {
        return audioReceiveBitrate;
    }

    public void setAudioReceiveBitrate(int audioReceiveBitrate) {
        this.audioReceiveBitrate = audioReceiveBitrate;
    }

    public int getBlockCount() {
        return blockCount;
    }

    public void setBlockCount(int blockCount) {
        this.blockCount = blockCount;
    }

    public int getFlushBuffer() {
        return flushBuffer;
    }

    public void setFlushBuffer(int flushBuffer) {
        this.flushBuffer = flushBuffer;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getBitrateStreamContent() {
        return bitrateStreamContent;
    }

    public void setBitrateStreamContent(int bitrateStreamContent) {
        this.bitrateStreamContent = bitrateStreamContent;
    }

    public long getDecodeTime() {
        return decodeTime;
    }

    public void setDecodeTime(long decodeTime) {
        this.decodeTime = decodeTime;
    }

    public long getPtsDiff() {
        return ptsDiff;
    }

    public void setPtsDiff(long ptsDiff) {
        this.ptsDiff = ptsDiff;
    }

    public long getDisplayTimeDiff() {
        return displayTimeDiff;
    }

    public void setDisplayTimeDiff(long displayTimeDiff) {
        this.displayTimeDiff = displayTimeDiff;
    }

    public long getTimeDelay() {
        return timeDelay;
    }

    public void setTimeDelay(long timeDelay) {
        this.timeDelay = timeDelay;
    }

    public long getVideoCacheDuration() {
        return videoCacheDuration;
    }

    public void setVideoCacheDuration(long videoCacheDuration) {
        this.videoCacheDuration = videoCacheDuration;
    }

    public long getVideoCacheBytes() {
        return videoCacheBytes;
    }

    public void setVideoCacheBytes(long videoCacheBytes) {
        this.videoCacheBytes = videoCacheBytes;
    }

    public long getVideoCachePackets() {
        return videoCachePackets;
    }

    public void setVideoCachePackets(long videoCachePackets) {
        this.videoCachePackets = videoCachePackets;
    }

    public long getAudioCacheDuration() {
        return audioCacheDuration;
    }

    public void setAudioCacheDuration(long audioCacheDuration) {
        this.audioCacheDuration = audioCacheDuration;
    }

    public long getAudioCacheBytes() {
        return audioCacheBytes;
    }

    public void setAudioCacheBytes(long audioCacheBytes) {
        this.audioCacheBytes = audioCacheBytes;
    }

    public long getAudioCachePackets() {
        return audioCachePackets;
    }

    public void setAudioCachePackets(long audioCachePackets) {
        this.audioCachePackets = audioCachePackets;
    }

    /**
     * The accessors spell AV in capitals while the field is avPtsDiff. Bean-style tools therefore
     * derive the property name AVPtsDiff from these methods, not the field's own name.
     */
    public float getAVPtsDiff() {
        return avPtsDiff;
    }

    public void setAVPtsDiff(float avPtsDiff) {
        this.avPtsDiff = avPtsDiff;
    }

    /**
     * Lists all twenty fields in declaration order as unquoted name=value pairs. Ints and longs
     * print as plain decimals and the float follows Float.toString, so on a fresh instance
     * avPtsDiff=0.0 appears while every other field shows 0.
     */
    @Override
    public String toString() {
        return "StatisticsModel{" +
                "videoReceiveBitRate=" + videoReceiveBitRate +
                ", videoReceiveFrameRate=" + videoReceiveFrameRate +
                ", videoPlayFrameRate=" + videoPlayFrameRate +
                ", audioReceiveBitrate=" + audioReceiveBitrate +
                ", blockCount=" + blockCount +
                ", flushBuffer=" + flushBuffer +
                ", videoWidth=" + videoWidth +
                ", videoHeight=" + videoHeight +
                ", bitrateStreamContent=" + bitrateStreamContent +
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
                '}';
    }
}
