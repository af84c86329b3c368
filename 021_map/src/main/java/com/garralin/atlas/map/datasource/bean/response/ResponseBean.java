/*
 * Generic envelope pairing a status text and a message with a payload whose type the caller picks
 * through T, so one class carries every answer shape.
 */
package com.garralin.atlas.map.datasource.bean.response;

/**
 * The envelope of the atlas-datasource-server's answers.
 */
public class ResponseBean<T> {

    private String status;
    private String message;
    private T data;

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

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
