/*
 * Wraps a successful REST result with status fixed at OK and one data payload, built through
 * buildResponse.
 */
package com.garralin.atlas.uis.domain;

import com.garralin.atlas.uis.domain.dto.PageDTO;

import org.springframework.data.domain.Page;

/**
 * REST接口，接口执行返回值封装类
 */
public class RestSuccessResponse {

    /**
     * 响应接口状态，始终为OK
     */
    private final String status = "OK";

    /**
     * 以对象数据形式返回的数据信息
     */
    private Object data;

    public String getStatus() {
        return status;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public static RestSuccessResponse buildResponse(Object data) {
        RestSuccessResponse res = new RestSuccessResponse();
        // A Spring Data Page becomes a PageDTO holding only that page's content and the total
        // element count; page number and size are dropped, and any other value, null included, is
        // stored as is.
        if (data instanceof Page) {
            Page page = (Page) data;
            PageDTO pageDTO = new PageDTO(page.getContent(), page.getTotalElements());
            res.setData(pageDTO);
        } else {
            res.setData(data);
        }
        return res;
    }
}
