package com.garralin.atlas.uis.common.exception;

/**
 * Unchecked business failure thrown by the services.
 */
public class BusinessException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public BusinessException(String message) {
        super(message);
    }
}
