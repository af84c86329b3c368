/*
 * Combines success and failure replies in one shape: status plus data on success, or status plus
 * errorCode and errorMessage on failure. The three buildResponse factories take the status string
 * from StatusEnum, so it is "OK" or "FAILURE", the same strings RestSuccessResponse and
 * RestErrorResponse fix. Every field also has a setter, so callers can change status or any other
 * field after building.
 */
package com.garralin.atlas.uis.domain;

import com.garralin.atlas.uis.constant.ErrorCodeEnum;
import com.garralin.atlas.uis.domain.dto.PageDTO;

import org.springframework.data.domain.Page;

/**
 * REST接口，接口执行返回值封装类
 */
public class RestUisResponse {

    /**
     * Each constant carries the exact string that the factories write into the status field.
     */
    public static enum StatusEnum {
        OK("OK"),
        FAILURE("FAILURE");
        private String value;

        public String getValue () {
            return value;
        }

        StatusEnum(String value) {
            this.value = value;
        }
    }
    /**
     * 响应接口状态，OK或FAILURE
     */
    private String status = "OK";

    /**
     * 以对象数据形式返回的数据信息
     */
    private Object data;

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

    public void setStatus(String status) {
        this.status = status;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Sets OK and flattens a Spring Data Page into a PageDTO of content plus total count; for
     * example, a page of 10 rows out of 95 yields those 10 items and 95. Any other value, null
     * included, passes through unchanged.
     */
    public static RestUisResponse buildResponse(Object data) {
        RestUisResponse res = new RestUisResponse();
        res.setStatus(StatusEnum.OK.getValue());
        if (data instanceof Page) {
            Page page = (Page) data;
            PageDTO pageDTO = new PageDTO(page.getContent(), page.getTotalElements());
            res.setData(pageDTO);
        } else {
            res.setData(data);
        }
        return res;
    }

    /**
     * Marks the response FAILURE and leaves data null.
     */
    public static RestUisResponse buildResponse(String errorCode, String errorMessage) {
        RestUisResponse res = new RestUisResponse();
        res.setStatus(StatusEnum.FAILURE.getValue());
        res.setErrorCode(errorCode);
        res.setErrorMessage(errorMessage);
        return res;
    }

    /**
     * Reads code and message from the enum; a null argument throws NullPointerException.
     */
    public static RestUisResponse buildResponse(ErrorCodeEnum errorCodeEnum) {
        RestUisResponse res = new RestUisResponse();
        res.setStatus(StatusEnum.FAILURE.getValue());
        res.setErrorCode(errorCodeEnum.getErrorCode());
        res.setErrorMessage(errorCodeEnum.getErrorMessage());
        return res;
    }

}
