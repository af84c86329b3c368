package com.garralin.onemap4.biz.ztfx.dto;

/**
 * The result of a single-item thematic analysis.
 */
public class SingleZTFXResult extends ZTFXResultDetail {
}
