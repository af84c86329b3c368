package com.garralin.atlas.map.base.exception;

/**
 * A failure whose message is shown to the user.
 */
public class BusinessException extends RuntimeException {

    public BusinessException(String message) {
        super(message);
    }
}
