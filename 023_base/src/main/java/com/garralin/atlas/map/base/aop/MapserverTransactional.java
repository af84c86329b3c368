/*
 * Marker annotation kept at runtime, so the transaction aspect's @within pointcut can find
 * annotated classes while the program runs.
 */
package com.garralin.atlas.map.base.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD,ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface MapserverTransactional {
}
