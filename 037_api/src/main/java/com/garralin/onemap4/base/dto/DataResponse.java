/*
 * Adds a typed payload to the status-and-message envelope. Its static factories hide
 * BaseResponse's and return DataResponse, so data can be attached.
 */
package com.garralin.onemap4.base.dto;

/**
 * A {@link BaseResponse} that carries data.
 */
public class DataResponse<T> extends BaseResponse {

    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public static <T> DataResponse<T> success(T data) {
        DataResponse<T> response = new DataResponse<>();
        response.setData(data);
        return response;
    }

    /**
     * No data is set, so getData() yields null while status stays OK.
     */
    public static DataResponse<Object> success() {
        return new DataResponse<>();
    }

    /**
     * The payload stays null on failure; only status and message carry the outcome.
     */
    public static DataResponse<Object> error(String message) {
        DataResponse<Object> response = new DataResponse<>();
        response.setStatus(FAILURE);
        response.setMessage(message);
        return response;
    }
}
