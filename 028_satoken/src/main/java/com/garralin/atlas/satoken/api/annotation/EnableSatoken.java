/*
 * Meta-annotation that enables the auth API, the login pages and the tool endpoint together by
 * carrying all three feature annotations.
 */
package com.garralin.atlas.satoken.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@EnableSatokenAuthApi
@EnableSatokenAuthView
@EnableSatokenTool
public @interface EnableSatoken {
}
