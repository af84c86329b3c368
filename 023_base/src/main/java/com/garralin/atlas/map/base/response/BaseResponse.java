/*
 * Base of the JSON answers. status starts as OK, so a fresh instance is already a success, and the
 * static builders add a message or switch status to FAILURE.
 */
package com.garralin.atlas.map.base.response;

/**
 * The envelope of every JSON answer: status OK or FAILURE, and a message.
 */
public class BaseResponse {

    public static final String OK = "OK";
    public static final String FAILURE = "FAILURE";

    private String status = OK;
    private String message;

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

    public static BaseResponse buildSuccessResponse() {
        return new BaseResponse();
    }

    public static BaseResponse buildSuccessResponse(String message) {
        BaseResponse response = new BaseResponse();
        response.setMessage(message);
        return response;
    }

    /**
     * Both overloads of this builder, and only these, set FAILURE.
     */
    public static BaseResponse buildFailuaResponse(String message) {
        BaseResponse response = new BaseResponse();
        response.setStatus(FAILURE);
        response.setMessage(message);
        return response;
    }

    /**
     * Passes on only the exception's message, which can be null, so the answer may carry FAILURE
     * with no message.
     */
    public static BaseResponse buildFailuaResponse(Exception e) {
        return buildFailuaResponse(e.getMessage());
    }
}
