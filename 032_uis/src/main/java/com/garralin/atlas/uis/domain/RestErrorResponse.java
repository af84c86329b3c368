/*
 * Carries a failed REST call's error code and message, with status fixed at FAILURE and no setter
 * for it. Callers build one through either buildResponse factory, passing raw strings or an
 * ErrorCodeEnum whose code and message are copied in.
 */
package com.garralin.atlas.uis.domain;

import com.garralin.atlas.uis.constant.ErrorCodeEnum;

/**
 * REST接口，异常统一返回值封装类
 */
public class RestErrorResponse {

    /**
     * 响应接口状态，始终为FAILURE
     */
    private final String status = "FAILURE";

    /**
     * 业务逻辑错误码
     */
    private String errorCode;

    /**
     * 异常信息
     */
    private String errorMessage;

    public String getStatus() {
        return status;
    }

    public String getErrorCode () {
        return errorCode;
    }

    public void setErrorCode (String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage () {
        return errorMessage;
    }

    public void setErrorMessage (String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Stores both strings exactly as given, so null code or message comes out as null.
     */
    public static RestErrorResponse buildResponse(String errorCode, String errorMessage) {
        RestErrorResponse res = new RestErrorResponse();
        res.setErrorCode(errorCode);
        res.setErrorMessage(errorMessage);
        return res;
    }

    /**
     * Copies both values from the enum when the response is built; a null enum throws
     * NullPointerException.
     */
    public static RestErrorResponse buildResponse (ErrorCodeEnum errorCodeEnum) {
        RestErrorResponse res = new RestErrorResponse();
        res.setErrorCode(errorCodeEnum.getErrorCode());
        res.setErrorMessage(errorCodeEnum.getErrorMessage());
        return res;
    }
}
