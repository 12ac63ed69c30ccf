package com.netease.neliveplayer.sdk.constant;

/**
 * 播放器出错码常量
 */

public interface NEErrorType {

    /**
     * hls 直播源连接失败
     */
    int NELP_EN_HTTP_CONNECT_ERROR = -1001;

    /**
     * rtmp 直播源连接失败
     */
    int NELP_EN_RTMP_CONNECT_ERROR = -1002;

    /**
     * 直播流解析失败
     */
    int NELP_EN_STREAM_PARSE_ERROR = -1003;

    /**
     * 缓存异常
     */
    int NELP_EN_BUFFERING_ERROR = -1004;

    /**
     * 准备超时
     */
    int NELP_EN_PREPARE_TIMEOUT_ERROR = -1005;

    /**
     * 拉流智能调度服务连接失败
     */
    int NELP_EN_LLS_CONNECT_ERROR=-1010;

    /**
     * 音频设备打开失败
     */
    int NELP_EN_AUDIO_OPEN_ERROR=-2001;
    /**
     * 视频设备打开失败
     */
    int NELP_EN_VIDEO_OPEN_ERROR=-2002;


    /**
     * 拉流地址不存在
     */
    int NELP_EN_STREAM_IS_NULL=-3001;

    /**
     *  音频解码失败
     */
    int NELP_EN_AUDIO_DECODE_ERROR=-4001;
    /**
     * 视频解码失败
     */
    int NELP_EN_VIDEO_DECODE_ERROR =-4002;

    /**
     * 音频渲染失败
     */
    int NELP_EN_AUDIO_RENDER_ERROR =-5001;
    /**
     * 视频渲染失败
     */
    int NELP_EN_VIDEO_RENDER_ERROR =-5002;

    /**
     * hls 自定义 DataSource 连接失败
     */
    int NELP_EN_DATASOURCE_CONNECT_ERROR = -6001;

    /**
     * hls 解密失败
     */
    int NELP_EN_DECRYPTION_ERROR = -7001;

    /**
     * 未知错误
     */
    int NELP_EN_UNKNOWN_ERROR = -10000;

}
