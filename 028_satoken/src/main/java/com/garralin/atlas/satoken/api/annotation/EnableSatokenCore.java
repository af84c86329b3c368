/*
 * Imports the shared beans the feature annotations build on: BusinessHelper for user and app data,
 * plus MySaTokenListener, SaTokenConfigure and StpInterfaceImpl. EnableSatokenAuthApi,
 * EnableSatokenAuthView and EnableSatokenTool each carry this annotation, so enabling any one of
 * them registers these beans.
 */
package com.garralin.atlas.satoken.api.annotation;

import com.garralin.atlas.satoken.core.component.BusinessHelper;
import com.garralin.atlas.satoken.core.component.MySaTokenListener;
import com.garralin.atlas.satoken.core.component.SaTokenConfigure;
import com.garralin.atlas.satoken.core.component.StpInterfaceImpl;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import({BusinessHelper.class, MySaTokenListener.class, SaTokenConfigure.class, StpInterfaceImpl.class})
public @interface EnableSatokenCore {

}
