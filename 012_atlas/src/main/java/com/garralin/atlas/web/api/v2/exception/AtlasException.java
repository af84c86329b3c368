package com.garralin.atlas.web.api.v2.exception;

/**
 * Failure of a web-side step; the handlers turn it into a failed response.
 */
public class AtlasException extends RuntimeException {

    public AtlasException(String message) {
        super(message);
    }

    public AtlasException(String message, Throwable cause) {
        super(message, cause);
    }

    public AtlasException(Throwable cause) {
        super(cause);
    }
}
