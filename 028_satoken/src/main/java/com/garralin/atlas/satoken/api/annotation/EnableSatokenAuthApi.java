/*
 * Registers the JSON auth controller and the Swagger configuration through @Import. It also
 * carries EnableSatokenCore, which brings in the user lookup, listener, Sa-Token configuration and
 * permission beans.
 */
package com.garralin.atlas.satoken.api.annotation;

import com.garralin.atlas.satoken.api.action.AuthAction;
import com.garralin.atlas.satoken.api.config.SwaggerConfig;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import({AuthAction.class, SwaggerConfig.class})
@EnableSatokenCore
public @interface EnableSatokenAuthApi {


}
