/*
 * Registers the digest tool controller through @Import. It also carries EnableSatokenCore, so the
 * core Sa-Token beans come along with it.
 */
package com.garralin.atlas.satoken.api.annotation;

import com.garralin.atlas.satoken.api.action.ToolAction;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import(ToolAction.class)
@EnableSatokenCore
public @interface EnableSatokenTool {

}
