package com.garralin.onemap4.biz.glfx.dto;

import com.garralin.onemap4.base.dto.AnalysisResultDetail;

/**
 * The result of one association-analysis (关联分析) item.
 */
public class GLFXResultDetail extends AnalysisResultDetail {
}
