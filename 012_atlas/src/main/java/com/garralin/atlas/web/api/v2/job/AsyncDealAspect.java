/*
 * Intercepts @AsyncDeal handlers on the request thread. It reads the job id, task id and argument
 * values from the request and asks JobManager to start the job. Only if that answer equals
 * constants.jobManagerYes() does it submit the handler call to asyncJobPool; either way the caller
 * gets the running map at once. The pool task waits on a latch until its future is stored, runs
 * the handler and hands the result or failure map to finishJob.
 */
package com.garralin.atlas.web.api.v2.job;

import com.garralin.atlas.data.vector.spark.common.rpc.common.Constants;
import com.garralin.atlas.web.api.v2.utils.ResponseBuilder;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Runs an @AsyncDeal handler as a job: registers it with JobManager, fills the handler's
 * unannotated parameter map from the request (a_b_c names as a.b.c keys), and stores the result
 * or the failure when the job ends.
 */
@Aspect
@Component
public class AsyncDealAspect {
    private static final Logger log = LoggerFactory.getLogger(AsyncDealAspect.class);

    @Autowired
    private JobManager jobManager;

    @Autowired
    private Constants constants;

    @Autowired
    @Qualifier("asyncJobPool")
    private ExecutorService asyncJobPool;

    @Around("@annotation(com.garralin.atlas.web.api.v2.job.AsyncDeal)")
    public Object deal(ProceedingJoinPoint pjp) {
        // Needs a request bound to this thread; Spring throws IllegalStateException otherwise.
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
        String jobId = jobManager.getJobId(request);
        String rawTaskId = jobManager.getTaskId(request);
        // Arguments are built now, on the request thread, because the job body runs later on the
        // pool.
        Object[] args = fillArgs(pjp, request, jobId);

        Map<String, Object> running = ResponseBuilder.buildRunning();
        running.put(JobManager.TASK_ID, rawTaskId);
        running.put(JobManager.JOB_ID, jobId);
        // For any other answer from startJob nothing is submitted, but the same running map is
        // still returned.
        if (constants.jobManagerYes().equals(jobManager.startJob(rawTaskId, jobId, running))) {
            // finishJob waits for the future, so the job starts only once it is registered.
            CountDownLatch registered = new CountDownLatch(1);
            Future<?> future = asyncJobPool.submit(() -> {
                Map<String, Object> response;
                try {
                    registered.await();
                    response = toResponse(pjp.proceed(args));
                } catch (Throwable t) {
                    log.error("任务" + rawTaskId + "/" + jobId + "失败", t);
                    response = ResponseBuilder.buildFailed(t);
                }
                jobManager.finishJob(rawTaskId, jobId, response);
            });
            jobManager.putFuture(rawTaskId, jobId, future);
            registered.countDown();
        }
        return running;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> toResponse(Object result) {
        // A Map result is stored as the response unchanged; anything else, e.g. a message string,
        // goes through buildSuccess.
        if (result instanceof Map) {
            return (Map<String, Object>) result;
        }
        return ResponseBuilder.buildSuccess(result);
    }

    private Object[] fillArgs(ProceedingJoinPoint pjp, HttpServletRequest request, String jobId) {
        // Works on a copy so the join point's own argument array stays as it was.
        Object[] args = pjp.getArgs().clone();
        MethodSignature signature = (MethodSignature) pjp.getSignature();
        Class<?>[] types = signature.getMethod().getParameterTypes();
        Annotation[][] annotations = signature.getMethod().getParameterAnnotations();
        for (int i = 0; i < args.length; i++) {
            RequestParam requestParam = find(annotations[i], RequestParam.class);
            if (requestParam != null) {
                String name = StringUtils.defaultIfBlank(requestParam.value(), requestParam.name());
                // A blank job id parameter is replaced by the id JobManager produced, so the
                // handler and the stored job share one id; the argument is cast to String.
                if (JobManager.JOB_ID.equals(name) && StringUtils.isBlank((String) args[i])) {
                    args[i] = jobId;
                }
            } else if (Map.class.isAssignableFrom(types[i]) && find(annotations[i], PathVariable.class) == null) {
                Map<String, String> paramMaps = new HashMap<>();
                // Only the first value of a repeated parameter is kept, e.g.
                // atlas_data_fields=x&atlas_data_fields=y gives {atlas.data.fields=x}; a_b and a.b
                // both land on key a.b, one replacing the other.
                request.getParameterMap().forEach((key, values) -> paramMaps.put(key.replace('_', '.'), values[0]));
                args[i] = paramMaps;
            }
        }
        return args;
    }

    /**
     * Returns the first annotation that is an instance of type, or null when there is none.
     */
    private static <A extends Annotation> A find(Annotation[] annotations, Class<A> type) {
        for (Annotation annotation : annotations) {
            if (type.isInstance(annotation)) {
                return type.cast(annotation);
            }
        }
        return null;
    }
}
