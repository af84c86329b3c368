package com.garralin.atlas.ocr.core.config;

import lombok.Data;

/**
 * Settings of one recognition, copied by name from OcrConfigParam. padding, maxSideLen and gray
 * prepare the image, doAngle turns on Tesseract's orientation detection and boxScoreThresh drops
 * text lines whose confidence is lower. boxThresh, unClipRatio, mostAngle and auto are tuning
 * knobs of detector-based engines that Tesseract has no counterpart for; they are kept so the
 * request binds as it always did.
 */
@Data
public class OcrConfig {
    private int padding = 200;
    private float boxScoreThresh = 0.6f;
    private float boxThresh = 0.3f;
    private float unClipRatio = 2.0f;
    private boolean doAngle = false;
    private boolean mostAngle = false;
    private int maxSideLen = 1024;
    private boolean auto = true;
    private boolean gray = false;
}
