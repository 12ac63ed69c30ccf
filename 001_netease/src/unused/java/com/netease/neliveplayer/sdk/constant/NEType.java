/*
 * Integer and string constants for the player. They cover info codes for buffering, first rendered
 * frames, hardware decoding and network state, buffer strategy numbers 0 to 4, encryption states 0
 * to 6, negative error codes and one action string.
 */
package com.netease.neliveplayer.sdk.constant;

public interface NEType {

    /**
     * player state
     */
    int NELP_BUFFERING_START = 701;
    int NELP_BUFFERING_END= 702;

    int NELP_HARDWARE_DECODER_OPEN = 1001;
    /**
     * These info codes share no common range: first video rendered is 3 while first audio rendered
     * is 10002, so checks must compare exact values.
     */
    int NELP_FIRST_VIDEO_RENDERED = 3;
    int NELP_FIRST_AUDIO_RENDERED = 10002;

    int NELP_NET_STATE_BAD = 801;
    /**
     * buffer strategies
     */
    int NELPTOPSPEED = 0;
    int NELPLOWDELAY = 1;
    int NELPFLUENT = 2;
    int NELPANTIJITTER = 3;
    int NELPDELAYPULLUP = 4;

    /**
     *encryption state
    */
    int NELP_NO_ENCRYPTION = 0;
    int NELP_ENCRYPTION_CHECK_OK = 1;
    int NELP_ENCRYPTION_UNSUPPORT_PROTOCAL = 2;
    int NELP_ENCRYPTION_KEY_CHECK_ERROR = 3;
    int NELP_ENCRYPTION_INPUT_INVALIED = 4;
    int NELP_ENCRYPTION_GET_KEY_TIMEOUT = 5;
    int NELP_ENCRYPTION_UNKNOWN_ERROR = 6;

    /**
     * error codes
     */
    int NELP_EN_HTTP_CONNECT_ERROR = -1001;
    int NELP_EN_RTMP_CONNECT_ERROR = -1002;

    int NELP_EN_STREAM_PARSE_ERROR = -1003;

    int NELP_EN_BUFFERING_ERROR = -1004;

    /**
     * Error codes are grouped by thousand: -1xxx connection, parse and buffering, -2xxx opening
     * audio or video, -3xxx missing stream, -4xxx decoding, -5xxx rendering. -10000 is the
     * catch-all.
     */
    int NELP_EN_AUDIO_OPEN_ERROR = -2001;
    int NELP_EN_VIDEO_OPEN_ERROR = -2002;

    int NELP_EN_STREAM_IS_NULL = -3001;

    int NELP_EN_AUDIO_DECODE_ERROR = -4001;
    int NELP_EN_VIDEO_DECODE_ERROR = -4002;

    int NELP_EN_AUDIO_RENDER_ERROR = -5001;
    int NELP_EN_VIDEO_RENDER_ERROR = -5002;

    int NELP_EN_UNKNOWN_ERROR = -10000;

    /**
     * Starts with a dot, so it is not a complete action name by itself.
     */
    String NELP_ACTION_RECEIVE_RELEASE_SUCCESS_NOTIFICATION = ".ACTION.RECEIVE_NELP_RELEASE_SUCCESS_NOTIFICATION";

}
