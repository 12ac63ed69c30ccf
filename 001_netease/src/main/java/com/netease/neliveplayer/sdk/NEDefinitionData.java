/*
 * Holds a stream-quality choice: a type enum whose constants carry fixed int codes, plus whether
 * that quality is in use.
 */
package com.netease.neliveplayer.sdk;

public class NEDefinitionData
{
    public enum DefinitionType {
        NELP_MEDIA_INVALID(-1),
        NELP_MEDIA_SD(0),
        NELP_MEDIA_MD(1),
        NELP_MEDIA_HD(2),
        NELP_MEDIA_SHD(3);

        private int value;
        private DefinitionType(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }

        /**
         * Linear search over the constants, e.g. 2 gives NELP_MEDIA_HD. An unmatched code such as
         * 7 returns NELP_MEDIA_INVALID rather than null.
         */
        public static DefinitionType typeOfValue(int value) {
            for (DefinitionType type : DefinitionType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return NELP_MEDIA_INVALID;
        }
    }

    public boolean isUse;
    public DefinitionType definitionType;
}
