/*
 * Adds a data payload to the status and message; the factory returns an instance whose status is
 * already OK and whose data is null.
 */
package com.garralin.atlas.uis.common.response;

/**
 * A BaseResponse that carries data.
 */
public class BaseObjectResponse extends BaseResponse {
    protected Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public static BaseObjectResponse buildSuccessResponse() {
        return new BaseObjectResponse();
    }
}
