package com.garralin.onemap4.biz.ztfx.dto;

import com.garralin.onemap4.base.dto.GraphAndFields;

/**
 * How a thematic-analysis item's result is shown.
 */
public class ZTFXGraphAndFields extends GraphAndFields<String> {
}
