/*
 * Catches every Throwable escaping Spring MVC handlers, logs it with its stack trace, and answers
 * with HTTP 500 and a Sa-Token error result. @Order(2) sets this advice's precedence against other
 * advice beans.
 */
package com.garralin.atlas.satoken.exception;

import cn.dev33.satoken.util.SaResult;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * 全局异常拦截
 *
 */
@Order(2)
@ControllerAdvice
public class GlobalExceptionHandler {

    private static final Log logger = LogFactory.create().createLog(GlobalExceptionHandler.class);

    /**
     * 全局异常拦截：拦截所有异常
     *
     * @param e 异常
     * @return 封装结果
     */
    @ExceptionHandler(Throwable.class)
    public ResponseEntity<SaResult> exception(Throwable e) {
        logger.error(e.getMessage(), e);
        // The client gets the exception's own message text and status 500 whatever the exception
        // type.
        return new ResponseEntity<>(SaResult.error(e.getMessage()),
                HttpStatus.INTERNAL_SERVER_ERROR);
    }
}
