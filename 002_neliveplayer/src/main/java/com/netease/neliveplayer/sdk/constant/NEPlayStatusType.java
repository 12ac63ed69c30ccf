package com.netease.neliveplayer.sdk.constant;

/**
 * 此文件为播放状态回调定义文件
 */

public interface NEPlayStatusType {

    /**
     * Buffering begin
     */
    int NELP_BUFFERING_START = 701;

    /**
     * Buffering ends
     */
    int NELP_BUFFERING_END = 702;

    /**
     * The video decoder is opened
     */
    int NELP_VIDEO_DECODER_OPEN = 1001;

    /**
     * Rendering the first frame of video is complete
     */
    int NELP_FIRST_VIDEO_RENDERED = 3;

    /**
     * Rendering the first frame of audio is complete
     */
    int NELP_FIRST_AUDIO_RENDERED = 10002;

    /**
     * Net state bad
     */
    int NELP_NET_STATE_BAD = 801;

    /**
     * A/V is not synchronized
     */
    int NELP_AUDIO_VIDEO_UN_SYNC = 900;

    /**
     * Net decode state bad
     */
    int NELP_NET_DECODE_BAD = 901;

    /**
     * Decryption Success
     */
    int NELP_DECRYPTION_SUCCESS = 1101;

}
