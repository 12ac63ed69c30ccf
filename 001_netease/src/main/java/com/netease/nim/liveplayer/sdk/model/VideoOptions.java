/*
 * Mutable playback settings passed to the NIMLivePlayer constructor, with public fields preset to
 * FIT scaling, FAST buffering, hardware decoding off, screen kept on, automatic definition
 * switching and a playbackTimeout of 10.
 */
package com.netease.nim.liveplayer.sdk.model;

/**
 * 播放配置
 */
public class VideoOptions {

    /**
     * 播放的画面模式
     */
    public VideoScaleMode scaleMode = VideoScaleMode.FIT;

    /**
     * 播放缓存模式
     */
    public VideoBufferStrategy bufferStrategy = VideoBufferStrategy.FAST;

    /**
     * 是否使用硬解
     */
    public boolean hardwareDecode = false;

    /**
     * 播放时保持屏幕高亮
     */
    public boolean keepScreenWhilePlaying = true;

    /**
     * 自动切换清晰度
     */
    public boolean autoSwitchDefinition = true;

    /**
     * 首帧等待超时
     */
    public int playbackTimeout = 10;

    /**
     * Each call builds a new instance, so one caller's changes never reach another's options.
     */
    public static VideoOptions getDefault() {
        return new VideoOptions();
    }
}
