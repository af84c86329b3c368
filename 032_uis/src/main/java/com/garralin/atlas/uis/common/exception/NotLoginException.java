package com.garralin.atlas.uis.common.exception;

/**
 * Thrown when a request needs a signed-in user and has none.
 */
public class NotLoginException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NotLoginException(String message) {
        super(message);
    }
}
