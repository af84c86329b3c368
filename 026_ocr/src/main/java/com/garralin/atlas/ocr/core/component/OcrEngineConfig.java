/*
 * Registers a single Tesseract instance as a Spring bean, configured from two properties that each
 * have a default, so every user of the bean shares that one engine.
 */
package com.garralin.atlas.ocr.core.component;

import net.sourceforge.tess4j.Tesseract;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Creates the OCR engine: Tesseract (Debian's tesseract-ocr and its traineddata files) bound
 * through tess4j.
 */
@Configuration
public class OcrEngineConfig {

    /**
     * The data path must contain a traineddata file for each language named; the language value
     * follows Tesseract's form, where several codes are joined with "+".
     */
    @Bean
    public Tesseract ocrEngine(@Value("${atlas.ocr.datapath:/usr/share/tesseract-ocr/5/tessdata}") String datapath,
                               @Value("${atlas.ocr.language:eng}") String language) {
        Tesseract tesseract = new Tesseract();
        tesseract.setDatapath(datapath);
        tesseract.setLanguage(language);
        return tesseract;
    }
}
