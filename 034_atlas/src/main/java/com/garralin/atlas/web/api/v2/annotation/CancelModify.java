/*
 * A type-level marker annotation with an optional string value; SOURCE retention means the
 * compiler discards it, so it is never visible at runtime.
 */
package com.garralin.atlas.web.api.v2.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.TYPE})
public  @interface CancelModify {
    public String value() default "";
}
