/*
 * Integer ids that LicenseCheck passes to the lock verification calls.
 */
package com.garralin.atlas.web.api.v2.license.authorize;

public abstract class CHECK_MODULE {

    /**
     * 验证id
     */
    public static int ALGORITHM = 64204;


    public static int IME_MAIN = 64801;

    public static int MAIN = 64200;
}
