/*
 * Read-only contract for looking up string and integer media properties by key.
 */
package com.netease.neliveplayer.misc;

/** @hide */
public interface IMediaFormat {
    String KEY_MIME = "mime";

    String KEY_WIDTH = "width";
    String KEY_HEIGHT = "height";

    String getString(String name);
    int getInteger(String name);
}
