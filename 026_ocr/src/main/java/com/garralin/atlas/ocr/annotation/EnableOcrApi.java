/*
 * Marker annotation for a configuration class that imports the OCR REST controller and the Swagger
 * docket configuration, and, through the core annotation it carries, also the OCR helper and
 * engine configuration.
 */
package com.garralin.atlas.ocr.annotation;

import com.garralin.atlas.ocr.api.action.OcrController;
import com.garralin.atlas.ocr.api.config.SwaggerConfig;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import({OcrController.class, SwaggerConfig.class})
@EnableOcrCore
public @interface EnableOcrApi {
}
