/*
 * Adds an arbitrary data payload to the status body for successful replies.
 */
package com.garralin.atlas.ocr.api.response;

import org.springframework.http.ResponseEntity;

public class ObjectResponse extends BaseResponse {
    private Object data;

    /**
     * Always gives HTTP 200 with status "ok", but the message stays null, unlike the empty string
     * that BaseResponse.ok sets.
     */
    public static ResponseEntity<BaseResponse> ok(Object data) {
        ObjectResponse objectResponse = new ObjectResponse();
        objectResponse.setData(data);
        objectResponse.setStatus(BaseResponse.OK);
        return ResponseEntity.ok(objectResponse);
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
