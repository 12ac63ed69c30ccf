/*
 * Describes one playback definition: its URL, whether it is in use, and its quality level. The
 * enum maps integer codes to levels from SD up to SHD.
 */
package com.netease.neliveplayer.sdk.model;

public class NEDefinitionData {
    public enum DefinitionType {
        NELP_MEDIA_INVALID(-1),
        NELP_MEDIA_SD(0),    //标清
        NELP_MEDIA_MD(1),    //中清
        NELP_MEDIA_HD(2),    //高清
        NELP_MEDIA_SHD(3);   //超清
        public int value;

        DefinitionType(int i) {
            value = i;
        }

        /**
         * Scans every constant linearly. An unmatched code such as 7 falls back to
         * NELP_MEDIA_INVALID instead of null.
         */
        public static DefinitionType typeOfValue(int value) {
            for (DefinitionType type:DefinitionType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return NELP_MEDIA_INVALID;
        }

        public int getValue() {
            return value;
        }
    }

    public boolean isUse;
    public String url;
    public DefinitionType definitionType;
}
