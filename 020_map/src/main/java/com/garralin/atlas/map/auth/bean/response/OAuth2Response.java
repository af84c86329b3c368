/*
 * Holds the status and message fields of the CAS server's logout answer; STATUS_OK is the status
 * text that marks success.
 */
package com.garralin.atlas.map.auth.bean.response;

/**
 * The CAS server's answer to a logout (ssoLogout).
 */
public class OAuth2Response {

    public static final String STATUS_OK = "OK";

    private String status;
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
}
