/*
 * Verifies a hardware lock and individual licensed modules, and caches module results. isValid
 * verifies the MAIN id and then the ALGORITHM id. If MAIN fails, isValid falls back to IME_MAIN,
 * and any failure throws LicenseCheckException with the native message text. Both checkModule
 * variants first run isValid, then ask the native daemon functions to check the module and run a
 * general check. They store successes in a shared concurrent map keyed by "MODULE" plus the id,
 * and differ only in whether a failed daemon check throws or returns false.
 */
package com.garralin.atlas.web.api.v2.license.authorize;

import com.garralin.atlas.hasp.AtlasHaspJNI;
import com.garralin.atlas.web.api.v2.license.jna.JnaInvoke;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class LicenseCheck {


    /**
     * A fresh 100-byte buffer is used for each native call, so the text decoded after a failure
     * belongs to that call; the ALGORITHM check is only reached after MAIN succeeds.
     */
    public static boolean isValid() {
        byte[] messageBytes = new byte[100];
        boolean login = AtlasHaspJNI.verifyHaspLock(CHECK_MODULE.MAIN, CHECK_MODULE.MAIN, messageBytes);
        if(login){
            messageBytes = new byte[100];
            boolean algorithmCheck = AtlasHaspJNI.verifyHaspLock(CHECK_MODULE.ALGORITHM, CHECK_MODULE.ALGORITHM, messageBytes);
            if(algorithmCheck) {
                return true;
            }
            else{
                throw new LicenseCheckException(new String(messageBytes,StandardCharsets.UTF_8));
            }
        }
        else{
            // The MAIN message is kept so that, if IME_MAIN also fails, the error reports MAIN's
            // failure rather than IME_MAIN's.
            String error = new String(messageBytes,StandardCharsets.UTF_8);
            messageBytes = new byte[100];
            boolean IMELogin = AtlasHaspJNI.verifyHaspLock(CHECK_MODULE.IME_MAIN, CHECK_MODULE.IME_MAIN, messageBytes);
            if(IMELogin){
                return true;
            }
            else{
                throw new LicenseCheckException(error);
            }
        }
    }

    public static boolean checkModuleNoException(int module){
        String moduleName = "MODULE" + module;
        // A cache hit skips the lock and daemon calls entirely.
        if(licenses.containsKey(moduleName)){
            return licenses.get(moduleName);
        }

        //验证加密狗
        isValid();
        //验证指定功能点
        boolean login = JnaInvoke.DaemonFuncs_CheckModule(module);
        if(!login) {
            JnaInvoke.DaemonFuncs_GetLastMessage().toString();
            return  false;
        }
        boolean check = JnaInvoke.DaemonFuncs_Check();
        if (!check) {
            JnaInvoke.DaemonFuncs_GetLastMessage().toString();
            return  false;
        }
        // Only true reaches this line, so failed modules are never cached and are rechecked on
        // every call.
        licenses.put(moduleName,check);
        return check;
    }


    public static boolean checkModule(int module){
        String moduleName = "MODULE" + module;
        if(licenses.containsKey(moduleName)){
            return licenses.get(moduleName);
        }

        //验证加密狗
        isValid();
        //验证指定功能点
        boolean login = JnaInvoke.DaemonFuncs_CheckModule(module);
        String error = null;
        if(!login) {
            error = JnaInvoke.DaemonFuncs_GetLastMessage().toString();
            throw new LicenseCheckException(error);
        }
        boolean check = JnaInvoke.DaemonFuncs_Check();
        if (!check) {
            error = JnaInvoke.DaemonFuncs_GetLastMessage().toString();
            throw new LicenseCheckException(error);
        }
        licenses.put(moduleName,check);
        return check;
    }

    private static ConcurrentMap<String, Boolean> licenses = new ConcurrentHashMap<>();


    public static void main(String[] args) {
        boolean valid = isValid();
        System.out.println("main module:" + valid);
    }
}
