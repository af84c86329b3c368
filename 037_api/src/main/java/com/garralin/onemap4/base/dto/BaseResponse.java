/*
 * Gives every JSON answer a common status-and-message shape, built through success() or error().
 * Subclasses such as DataResponse add a payload.
 */
package com.garralin.onemap4.base.dto;

/**
 * The envelope of every onemap4 JSON answer: status OK or FAILURE, and a message.
 */
public class BaseResponse {

    public static final String OK = "OK";
    public static final String FAILURE = "FAILURE";

    /**
     * Defaults to OK, so a freshly built response reports success unless error() or setStatus
     * changes it.
     */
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

    public static BaseResponse success() {
        return new BaseResponse();
    }

    public static BaseResponse error(String message) {
        BaseResponse response = new BaseResponse();
        response.setStatus(FAILURE);
        response.setMessage(message);
        return response;
    }
}
