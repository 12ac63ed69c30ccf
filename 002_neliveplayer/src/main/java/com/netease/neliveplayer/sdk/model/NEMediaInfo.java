package com.netease.neliveplayer.sdk.model;

/**
 * 此文件为媒体流信息数据模型定义类
 */

public class NEMediaInfo {

    /**
     * 播放内核信息
     */
    public String mMediaPlayerName;

    /**
     * 视频解码信息
     */
    public String mVideoDecoderMode;

    /**
     * 视频码流类型
     */
    public String mVideoStreamType;

    /**
     * 音频解码信息
     */
    public String mAudioDecoderMode;

    /**
     * 音频码流类型
     */
    public String mAudioStreamType;

}
