package com.garralin.atlas.map.base.constants;

/**
 * Import status of a data set on the atlas-datasource-server.
 */
public enum DatasetStatusType {
    importing(0),
    normal(1),
    failed(2);

    private final Integer code;

    DatasetStatusType(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
