/*
 * Unchecked exception for logging failures, optionally wrapping the underlying cause.
 */
package com.garralin.atlas.exception;

/**
 * 日志异常类
 *
 */
public class GALogException extends RuntimeException {
    public GALogException(String msg) {
        super(msg);
    }

    public GALogException(String msg, Throwable innerEx) {
        super(msg, innerEx);
    }
}
