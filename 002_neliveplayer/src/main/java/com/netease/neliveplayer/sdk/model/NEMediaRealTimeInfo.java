package com.netease.neliveplayer.sdk.model;

/**
 * 此文件为媒体实时信息类
 */

public class NEMediaRealTimeInfo {

    /**
     * 视频缓冲时长
     */
    public long videoCacheDuration;

    /**
     * 视频数据缓冲长度，单位byte
     */
    public long videoCacheBytes;

    /**
     * 视频实时接收帧率
     */
    public int videoReceiveFrameRate;

    /**
     * 视频实时接收码率
     */
    public int videoReceiveBitRate;

    /**
     * 视频实时解码帧率
     */
    public int videoDecodeFrameRate;

    /**
     * 视频实时渲染帧率
     */
    public int videoPlayFrameRate;

    /**
     * 音频实时接收码率
     */
    public int audioReceiveBitrate;

    /**
     * 音频缓冲时长
     */
    public long audioCacheDuration;

    /**
     * 音频数据缓冲长度，单位byte
     */
    public long audioCacheBytes;

    /**
     * 音视频当前数据差值
     */
    public float avPtsDiff;
}
