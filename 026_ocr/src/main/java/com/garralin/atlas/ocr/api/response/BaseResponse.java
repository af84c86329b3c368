/*
 * Builds the status-and-message body for HTTP replies and wraps it in Spring ResponseEntity
 * objects. The static factories set the status string to one of two constants: success replies
 * carry HTTP 200, and error replies carry the caller's message with either 500 or a given status.
 */
package com.garralin.atlas.ocr.api.response;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class BaseResponse {
    private String status;
    private String message;

    public static final String OK = "ok";
    public static final String ERROR = "error";

    public static ResponseEntity<BaseResponse> ok() {
        // Success carries an empty message rather than null.
        return ResponseEntity.ok(new BaseResponse(OK, ""));
    }

    public static ResponseEntity<BaseResponse> error(String msg) {
        return new ResponseEntity<BaseResponse>(new BaseResponse(ERROR, msg), HttpStatus.INTERNAL_SERVER_ERROR);
    }

    public static ResponseEntity<BaseResponse> error(String msg, HttpStatus status) {
        return new ResponseEntity<BaseResponse>(new BaseResponse(ERROR, msg), status);
    }


    public BaseResponse(String status, String message) {
        this.status = status;
        this.message = message;
    }

    /**
     * Leaves both fields null; ObjectResponse.ok uses this constructor and then sets the status
     * itself.
     */
    public BaseResponse() {
    }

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
}
