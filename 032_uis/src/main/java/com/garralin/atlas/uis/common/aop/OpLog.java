package com.garralin.atlas.uis.common.aop;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an action whose calls are written to the operation log (OpLogAspect).
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OpLog {
    String name() default "";

    String detail() default "";

    OpType opType() default OpType.SEARCH;

    enum OpType {
        SEARCH, ADD, DEL, UPDATE
    }
}
