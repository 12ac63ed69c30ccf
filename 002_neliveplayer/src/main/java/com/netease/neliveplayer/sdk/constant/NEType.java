/*
 * Collects int and String constants used across the player: event codes, play-mode codes,
 * decryption result codes, negative error codes and an action string. Fields declared without
 * modifiers in an interface are implicitly public static final, so the bare int fields are
 * constants just like the explicitly marked ones.
 */
package com.netease.neliveplayer.sdk.constant;

public interface NEType {

    int NELP_BUFFERING_START = 701;
    int NELP_BUFFERING_END = 702;
    int NELP_HARDWARE_DECODER_OPEN = 1001;

    int NELP_FIRST_VIDEO_RENDERED = 3;
    int NELP_FIRST_AUDIO_RENDERED = 10002;

    int NELP_NET_STATE_BAD = 801;
    int NELP_NET_DECODE_BAD = 901;

    /*业务策略 start*/
    int NELPTOPSPEED = 0; //极速模式
    int NELPLOWDELAY = 1; //低延时模式
    int NELPFLUENT = 2; //流畅模式
    int NELPANTIJITTER = 3; //抗抖动模式
    int NELPDELAYPULLUP = 4; //延迟拉升模式
/*业务策略 end*/

/*解密策略 start*/
public static final int NELP_NO_ENCRYPTION = 0;
/**
 * Decryption results run from 0 to 6, where 0 means no encryption and 1 a passed check, and every
 * higher value is a failure.
 */
public static final int NELP_ENCRYPTION_CHECK_OK = 1;
public static final int NELP_ENCRYPTION_UNSUPPORT_PROTOCAL = 2;
public static final int NELP_ENCRYPTION_KEY_CHECK_ERROR = 3;
public static final int NELP_ENCRYPTION_INPUT_INVALIED = 4;  //  输入不合法
public static final int NELP_ENCRYPTION_GET_KEY_TIMEOUT = 5; //  取key超时
public static final int NELP_ENCRYPTION_UNKNOWN_ERROR = 6;//  未知错误
    /*解密策略 end*/

//网络类型错误
    public static final int NELP_EN_HTTP_CONNECT_ERROR = -1001;
    /**
     * Error codes are negative and grouped by thousands: -1xxx network, -2xxx and -3001
     * preparation, -4xxx decoding, -5xxx rendering, and -10000 unknown.
     */
    public static final int NELP_EN_RTMP_CONNECT_ERROR = -1002;
    public static final int NELP_EN_STREAM_PARSE_ERROR = -1003;
    public static final int NELP_EN_BUFFERING_ERROR = -1004;

//播放准备失败
    public static final int NELP_EN_AUDIO_OPEN_ERROR = -2001;
    public static final int NELP_EN_VIDEO_OPEN_ERROR = -2002;
    public static final int NELP_EN_STREAM_IS_NULL = -3001;

//音视频解码失败
    public static final int NELP_EN_AUDIO_DECODE_ERROR = -4001;
    public static final int NELP_EN_VIDEO_DECODE_ERROR = -4002;

//音视频渲染失败
    public static final int NELP_EN_AUDIO_RENDER_ERROR = -5001;
    public static final int NELP_EN_VIDEO_RENDER_ERROR = -5002;

//未知错误
    public static final int NELP_EN_UNKNOWN_ERROR = -10000;


    /**
     * resource release success action
     */
    public static final String NELP_ACTION_RECEIVE_RELEASE_SUCCESS_NOTIFICATION = ".ACTION.RECEIVE_NELP_RELEASE_SUCCESS_NOTIFICATION";

}
