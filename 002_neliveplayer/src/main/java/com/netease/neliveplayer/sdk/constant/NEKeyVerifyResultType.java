package com.netease.neliveplayer.sdk.constant;

/**
 * 此文件为秘钥验证结果回调类型
 */

public interface NEKeyVerifyResultType {

    /**
     * No encryption 未启用秘钥功能
     */
    int NELP_NO_ENCRYPTION = 0;

    /**
     * Encryption check successfully 验证成功
     */
    int NELP_ENCRYPTION_CHECK_OK = 1;

    /**
     * Unsupported protocol  协议不支持
     */
    int NELP_ENCRYPTION_UNSUPPORT_PROTOCAL = 2;

    /**
     * Key check error 秘钥验证失败
     */
    int NELP_ENCRYPTION_KEY_CHECK_ERROR = 3;

    /**
     * Input invalid, 已弃用，由下面的 NELP_ENCRYPTION_INPUT_INVALID 代替
     */
    @Deprecated
    int NELP_ENCRYPTION_INPUT_INVALIED = 4;

    /**
     * Input invalid, 代替 NELP_ENCRYPTION_INPUT_INVALIED
     */
    int NELP_ENCRYPTION_INPUT_INVALID = 4;

    /**
     * Get key timeout, 获取秘钥超时
     */
    int NELP_ENCRYPTION_GET_KEY_TIMEOUT = 5;

    /**
     * Unknown error, 未知错误
     */
    int NELP_ENCRYPTION_UNKNOWN_ERROR = 6;
    
}
