/*
 * Carries the status and message of a UIS answer; the two factories fill it either from a caught
 * exception or from a success text.
 */
package com.garralin.atlas.uis.common.response;

/**
 * Common body of every UIS answer: a status (OK or FAILURE) and a message.
 */
public class BaseResponse {
    /**
     * Defaults to OK, so a new response reports success until setStatus changes it.
     */
    protected String status = "OK";
    protected String message;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public static BaseResponse buildFailuaResponse(Exception e) {
        BaseResponse response = new BaseResponse();
        response.setStatus("FAILURE");
        // The exception's own message becomes the reply text and may be null.
        response.setMessage(e.getMessage());
        return response;
    }

    public static BaseResponse buildSuccessResponse(String message) {
        BaseResponse response = new BaseResponse();
        response.setMessage(message);
        // The status is left at its OK default.
        return response;
    }
}
