package com.garralin.onemap4.biz.lshs.dto;

import com.garralin.onemap4.base.dto.GraphAndFields;

/**
 * How a history back-tracking (历史回溯) item's result is shown.
 */
public class LSHSGraphAndFields extends GraphAndFields<Long> {
}
