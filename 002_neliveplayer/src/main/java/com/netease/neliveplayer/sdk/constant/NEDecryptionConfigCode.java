package com.netease.neliveplayer.sdk.constant;

/**
 * 此文件为解密配置类型定义文件
 */

public interface NEDecryptionConfigCode {

    /**
     * 不启用解密
     */
    int CODE_DECRYPTION_NONE = 0;

    /**
     * 启用解密，使用解密信息
     */
    int CODE_DECRYPTION_INFO = 1;

    /**
     * 启用解密，使用解密秘钥
     */
    int CODE_DECRYPTION_KEY = 2;
    
}
