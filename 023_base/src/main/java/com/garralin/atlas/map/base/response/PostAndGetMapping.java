/*
 * A meta-annotation that maps a handler method to both GET and POST and produces UTF-8 JSON. Its
 * value is aliased to RequestMapping's value.
 */
package com.garralin.atlas.map.base.response;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AliasFor;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * A mapping answering both GET and POST with JSON.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@RequestMapping(method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
public @interface PostAndGetMapping {

    // The default is empty, so the method then keeps only the paths of its class-level mapping.
    @AliasFor(annotation = RequestMapping.class)
    String[] value() default {};
}
