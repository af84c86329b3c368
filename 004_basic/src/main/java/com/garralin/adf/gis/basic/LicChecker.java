/*
 * Defines numeric module ids and a check that prints the id to standard output, then passes it to
 * LicenseCheck.checkModule.
 */
package com.garralin.adf.gis.basic;

import com.garralin.atlas.web.api.v2.license.authorize.LicenseCheck;

/**
 * 许可证校验
 */
public class LicChecker {

    public enum EnumModule {
        modCore(64001),    //核心
        modGIS(64100),     //gis模块
        modMIS(64600),     //管理
        modWeb(64800)      //web模块
        ;

        public final int value;
        EnumModule(int v) {
            value = v;
        }
    }

    /**
     * Synchronized on LicChecker, so concurrent checks run one at a time.
     */
    public static synchronized void check(int moduleId) {
        System.out.println("License check " + moduleId);
        LicenseCheck.checkModule(moduleId);
    }
}
