/*
 * Records each call to an OpLog-marked action once it returns normally. It takes the current HTTP
 * request, reads the signed-in user and passes the user, the annotation and the request URI to the
 * log service. A call that throws writes no row.
 */
package com.garralin.atlas.uis.common.aop;

import com.garralin.atlas.uis.common.service.IOperateLogService;
import com.garralin.atlas.uis.utils.RequestUtil;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Writes one operation-log row for every call of an action annotated with {@link OpLog}.
 */
@Aspect
@Component
public class OpLogAspect {
    @Autowired
    private IOperateLogService operateLogService;

    /**
     * The annotation is bound by parameter name, so the name in the pointcut must stay equal to
     * the method's parameter name.
     */
    @AfterReturning("@annotation(opLog)")
    public void writeLog(OpLog opLog) throws Exception {
        // currentRequestAttributes throws IllegalStateException when no request is bound to the
        // thread, so marked methods must run inside a web request.
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
        Object userId = RequestUtil.getLoginUser(request, false);
        // Only a Long user id is stored. Any other value, including a missing login, is logged as
        // a null user.
        operateLogService.save(userId instanceof Long ? (Long) userId : null, opLog, request.getRequestURI());
    }
}
