/*
 * Public fields only; as PlayerTest shows, setDataSource refuses type 1 without token, type 2 with
 * flvKeyLen 0, and type 3.
 */
package com.netease.neliveplayer.sdk.model;

/**
 * 此文件为解密配置
 */
public class NEDecryptionConfig {
    /**
     * 解密方式：0 不解密，1 通过账号信息获取密钥，2 直接设置密钥
     */
    public int decryptionConfig;

    /**
     * 方式 1 时获取密钥所用的账号信息
     */
    public String accid;
    public String appKey;
    public String token;
    public String transferToken;

    /**
     * 方式 2 时的密钥及长度
     */
    public byte[] flvKey;
    public int flvKeyLen;
}
