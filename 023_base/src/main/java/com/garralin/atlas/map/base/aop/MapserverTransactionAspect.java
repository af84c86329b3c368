package com.garralin.atlas.map.base.aop;

import com.garralin.atlas.map.base.task.MapserverTransactionManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Rolls back the task chain and releases the manager when a method in a type annotated with
 * MapserverTransactional throws; it does nothing on normal return.
 */
@Aspect
@Component
public class MapserverTransactionAspect {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Pointcut(value = "@within(com.garralin.atlas.map.base.aop.MapserverTransactional)")
    private void pointcut() {}

    @AfterThrowing(pointcut = "pointcut()", throwing = "e")
    public void handleThrowing(JoinPoint joinPoint, Exception e){
        // Rollback must run before release, because release may discard the chain that
        // getTaskChain returns.
        MapserverTransactionManager.getTaskChain().rollback();
        MapserverTransactionManager.release();
    }

    /**
     * A call that returns has finished its engine work: its chain is dropped, so a later failure on the same pooled
     * thread does not roll back this call's tasks.
     */
    @AfterReturning(pointcut = "pointcut()")
    public void handleReturning(JoinPoint joinPoint){
        MapserverTransactionManager.release();
    }

}
