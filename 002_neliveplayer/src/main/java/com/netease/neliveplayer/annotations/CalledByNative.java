package com.netease.neliveplayer.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks methods that are called from native code.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
@Keep
public @interface CalledByNative {
}
