package com.netease.neliveplayer.sdk.constant;

/**
 * 此文件为异常回调处理文件
 */

public interface NEErrorType {

    /**
     * HTTP连接错误回调
     * 视频播放中，源地址HTTP连接失败
     */
    int NELP_EN_HTTP_CONNECT_ERROR = -1001;

    /**
     * RTMP连接错误回调
     * 视频播放中，源地址RTMP连接失败
     */
    int NELP_EN_RTMP_CONNECT_ERROR = -1002;

    /**
     * 流解析错误回调
     * 解析流信息失败错误
     */
    int NELP_EN_STREAM_PARSE_ERROR = -1003;

    /**
     * 缓冲错误回调
     */
    int NELP_EN_BUFFERING_ERROR = -1004;

    /**
     * 准备过程超时错误回调
     * 准备过程超时错误
     */
    int NELP_EN_PREPARE_TIMEOUT_ERROR = -1005;

    /**
     * 音频解码器创建失败错误回调
     * 音频解码器创建失败
     */
    int NELP_EN_AUDIO_OPEN_ERROR = -2001;

    /**
     * 视频解码器创建失败错误回调
     * 视频解码器创建失败
     */
    int NELP_EN_VIDEO_OPEN_ERROR = -2002;

    /**
     * 流分配失败(数据不足)错误回调
     * 流分配失败(数据不足)
     */
    int NELP_EN_STREAM_IS_NULL = -3001;

    /**
     * 音频解码失败错误回调
     * 音频解码失败
     */
    int NELP_EN_AUDIO_DECODE_ERROR = -4001;

    /**
     * 视频解码失败错误回调
     * 视频解码失败
     */
    int NELP_EN_VIDEO_DECODE_ERROR = -4002;

    /**
     * 音频渲染失败错误回调
     * 音频渲染失败
     */
    int NELP_EN_AUDIO_RENDER_ERROR = -5001;

    /**
     * 视频渲染失败错误回调
     * 视频渲染失败
     */
    int NELP_EN_VIDEO_RENDER_ERROR = -5002;

    /**
     * 源地址连接失败错误回调
     * 源地址连接失败(检查地址是否连通等)
     */
    int NELP_EN_DATASOURCE_CONNECT_ERROR = -6001;

    /**
     * 直播流解密出错
     */
    int NELP_EN_DECRYPTION_ERROR = -7001;

    /**
     * 未知类型错误回调
     * 未知类型错误，不予定义
     */
    int NELP_EN_UNKNOWN_ERROR = -10000;

}
