/*
 * Turns any exception thrown from a controller into an error SaResult that carries the exception
 * message, after logging it with its stack trace.
 */
package com.garralin.atlas.ssoserver.config;

import cn.dev33.satoken.util.SaResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class GlobalExceptionHandler {
    private final static Logger logger = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    @ExceptionHandler
    public SaResult handlerException(Exception e) {
        logger.error(e.getMessage(), e);
        return SaResult.error(e.getMessage());
    }

}
