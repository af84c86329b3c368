/*
 * Marker annotation for a configuration class: it imports AtlasGtdcyProperties, whose component
 * scan then registers this package's beans unless atlas.gtdcy.enabled is false.
 */
package com.garralin.atlas.gtdcy.annotation;

import com.garralin.atlas.gtdcy.config.AtlasGtdcyProperties;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import(AtlasGtdcyProperties.class)
public @interface EnableGtdcyApi {
}
