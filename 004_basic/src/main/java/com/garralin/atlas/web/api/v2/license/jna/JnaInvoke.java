/*
 * Static native entry points for daemon login, logout, a general check, a per-module check and the
 * last message text.
 */
package com.garralin.atlas.web.api.v2.license.jna;

import com.sun.jna.WString;

public class JnaInvoke  {

    public native static boolean DaemonFuncs_Login();

    public native static boolean DaemonFuncs_Logout();

    public native static boolean DaemonFuncs_Check();

    public native static boolean DaemonFuncs_CheckModule(int nModule);

    public native static WString DaemonFuncs_GetLastMessage();
}
