/*
 * Declares a native lock check that takes a vendor code, a module code and a seed. The static
 * block loads the native libraries behind it once, when the class is first initialized.
 */
package com.garralin.atlas.hasp;

import com.garralin.atlas.web.api.v2.license.jna.NativeLoader;
import com.sun.jna.Platform;

public class AtlasHaspJNI {

    /**
     *
     * 加密锁校验
     * @param vendorCode 公司密钥
     * @param moduleCode 模块码
     * @param seed 服务端seed
     */
    public static final native boolean verifyHaspLock(int vendorCode, int moduleCode, byte[] seed);

    static {
        System.out.println("c_library_name : " +Platform.C_LIBRARY_NAME);
        // The first library is loaded without a check, so its path must resolve here.
        String dllPath1 = NativeLoader.initializeLibrary("atlas_varify_hasplock_jni");
        String dllPath2 = NativeLoader.initializeLibrary("hasp_linux_x86_64_32474");
        System.out.println("dllPath1 : " +dllPath1);
        System.out.println("dllPath2 : " +dllPath2);
        System.load(dllPath1);
        // The second library is optional and is loaded only when a non-empty path comes back.
        if(dllPath2 != null && !dllPath2.isEmpty()) {
            System.load(dllPath2);
        }
    }
}
