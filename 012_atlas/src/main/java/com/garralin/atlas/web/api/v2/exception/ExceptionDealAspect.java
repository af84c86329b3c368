/*
 * Wraps every method annotated @ExceptionDeal: the method runs normally, and any Throwable it
 * throws, Errors included, is logged and replaced by the map from ResponseBuilder.buildFailed as
 * the return value.
 */
package com.garralin.atlas.web.api.v2.exception;

import com.garralin.atlas.web.api.v2.utils.ResponseBuilder;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class ExceptionDealAspect {
    private static final Logger log = LoggerFactory.getLogger(ExceptionDealAspect.class);

    @Around("@annotation(com.garralin.atlas.web.api.v2.exception.ExceptionDeal)")
    public Object deal(ProceedingJoinPoint pjp) {
        try {
            return pjp.proceed();
        } catch (Throwable t) {
            log.error("请求处理失败", t);
            return ResponseBuilder.buildFailed(t);
        }
    }
}
