package com.garralin.onemap4.biz.glfx.dto;

import com.garralin.onemap4.base.dto.GraphAndFields;

/**
 * How a association-analysis (关联分析) item's result is shown.
 */
public class GLFXGraphAndFields extends GraphAndFields<Long> {
}
