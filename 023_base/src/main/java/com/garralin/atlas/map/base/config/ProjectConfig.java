/*
 * Binds the login model and default catalog root from properties under the project prefix.
 */
package com.garralin.atlas.map.base.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(ignoreUnknownFields = true,prefix = "project")
public class ProjectConfig {

    /**
     * These statics name two login model values, but loginModel itself is a free string with no
     * default and is not checked against them.
     */
    public  static String LOGIN_NONE = "none";

    public  static String LOGIN_CAS = "cas";

    private String loginModel;

    private String defaultCatalogRoot;

    public String getLoginModel() {
        return loginModel;
    }

    public void setLoginModel(String loginModel) {
        this.loginModel = loginModel;
    }

    public String getDefaultCatalogRoot() {
        return defaultCatalogRoot;
    }

    public void setDefaultCatalogRoot(String defaultCatalogRoot) {
        this.defaultCatalogRoot = defaultCatalogRoot;
    }
}
