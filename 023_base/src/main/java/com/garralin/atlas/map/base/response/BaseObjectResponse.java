package com.garralin.atlas.map.base.response;

/**
 * An answer carrying one object as data.
 */
public class BaseObjectResponse extends BaseResponse {

    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
