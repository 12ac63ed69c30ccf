/*
 * Describes one playable address with its definition level and a flag for whether it is the one in
 * use. DefinitionType maps integer codes to those levels.
 */
package com.netease.neliveplayer.sdk.model;

/**
 * 此文件为清晰度信息数据模型定义类
 */

public class NEDefinitionData {

    public enum DefinitionType
    {
        NELP_MEDIA_INVALID(-1),
        NELP_MEDIA_SD(0),
        NELP_MEDIA_MD(1),
        NELP_MEDIA_HD(2),
        NELP_MEDIA_SHD(3);

        private int value;
        DefinitionType(int value) {
            this.value = value;
        }
        public final int getValue() {
            return this.value;
        }

        /**
         * Scans the constants in declaration order and returns the first one with a matching code.
         * An unknown code such as 7 yields NELP_MEDIA_INVALID rather than null or an exception.
         */
        public static DefinitionType typeOfValue(int value) {
            for (DefinitionType type: values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return NELP_MEDIA_INVALID;
        }
    }

    /**
     * 播放地址
     */
    public String url;

    /**
     * 清晰度
     */
    public DefinitionType definitionType;

    /**
     * 是否正在使用
     */
    public boolean isUse;

}
