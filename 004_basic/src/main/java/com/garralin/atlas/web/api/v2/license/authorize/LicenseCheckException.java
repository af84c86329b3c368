/*
 * Unchecked exception that LicenseCheck throws when a lock or module check fails, carrying the
 * native failure text as its message.
 */
package com.garralin.atlas.web.api.v2.license.authorize;

public class LicenseCheckException extends RuntimeException{
    private static final long serialVersionUID = -6014565579198183016L;

    public LicenseCheckException() {
    }

    public LicenseCheckException(String message) {
        super(message);
    }

    public LicenseCheckException(Throwable cause) {
        super(cause);
    }

    public LicenseCheckException(String message, Throwable cause) {
        super(message, cause);
    }
}
