/*
 * Marker annotation for a configuration class that imports only the OCR helper and engine
 * configuration beans, without the web layer; runtime retention lets Spring read it when
 * processing imports.
 */
package com.garralin.atlas.ocr.annotation;

import com.garralin.atlas.ocr.core.component.OcrEngineConfig;
import com.garralin.atlas.ocr.core.component.OcrHelper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import({OcrHelper.class, OcrEngineConfig.class})
public @interface EnableOcrCore {
}
