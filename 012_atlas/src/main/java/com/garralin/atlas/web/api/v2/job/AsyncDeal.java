package com.garralin.atlas.web.api.v2.job;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A handler marked with it runs as a job on the asyncJobPool: the request is answered at once with
 * the running state, and the result is kept under the job id.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AsyncDeal {
}
