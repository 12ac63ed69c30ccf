package com.netease.nim.liveplayer.sdk.model;

/**
 * 分辨率模式
 */
public enum VideoScaleMode {
    /**
     * 不改变大小，超出界面部分会直接剪切掉
     */
    NONE,
    /**
     * 按原视频的宽高比例，尽可能的放大到界面的大小
     */
    FIT,
    /**
     * 画面充满屏幕但是要保证视频不被拉伸，多余的部分会被剪切掉
     */
    FILL,
    /**
     * 全屏，但是会被拉伸
     */
    FULL;
}
