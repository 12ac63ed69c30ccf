package com.netease.neliveplayer.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation interface for variables accessed by native methods.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.CLASS)
@Keep
public @interface AccessedByNative {
}
