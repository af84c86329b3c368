package com.garralin.atlas.uis.common.exception;

/**
 * Checked business failure of the UIS actions; its message is sent back to the caller.
 */
public class GarralinException extends Exception {
    private static final long serialVersionUID = 1L;

    public GarralinException(String message) {
        super(message);
    }
}
