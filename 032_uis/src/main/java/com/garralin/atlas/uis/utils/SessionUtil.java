package com.garralin.atlas.uis.utils;

import com.garralin.atlas.uis.utils.Session.HTTPSessionImpl;

import javax.servlet.http.HttpServletRequest;

/**
 * Static access to the session store for the actions.
 */
public class SessionUtil {

    public static void removeSession(HttpServletRequest request) {
        new HTTPSessionImpl().removeSession(request);
    }
}
