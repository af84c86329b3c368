package com.garralin.onemap4.biz.zxfx.dto;

import java.util.Map;

/**
 * A task to create: its name, the model and the parameter values by parameter name.
 */
public class ZxfxRequestDTO {

    private String name;
    private String modelId;
    private Map<String, Object> params;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
