/*
 * Spring binds every key under the "project" prefix in the application configuration to these
 * fields through the setters when the bean is created, and other beans then read the values
 * through the getters. Because ignoreUnknownFields is true, extra keys under that prefix are
 * ignored instead of failing startup. Any key that is absent leaves its field null.
 */
package com.garralin.atlas.uis.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Registering the class as a component is what makes the properties binding happen. Spring's
 * relaxed binding also lets a field such as newUserDefaultPassWord be set from a kebab-case key
 * such as project.new-user-default-pass-word.
 */
@Component
@ConfigurationProperties(
        prefix="project",
        ignoreUnknownFields = true)
public class ProjectConfig {
    private String loginModel;
    private String systemTitle;
    private String copyright;
    private String model;
    /**
     * The four id fields use the Long wrapper, so a missing key leaves null. Unboxing that null to
     * a primitive long throws NullPointerException.
     */
    private Long adminUser;
    private Long visitorUser;
    private Long adminRole;
    private Long visitorRole;
    private String newUserDefaultPassWord;
    private String uisOauthPre;
    private String casRegisterApp;
    private String casLogoutApp;
    private String imeServer;
    private String uploadDir;
    private String tempDir;



    public String getLoginModel() {
        return loginModel;
    }

    public void setLoginModel(String loginModel) {
        this.loginModel = loginModel;
    }

    public String getSystemTitle() {
        return systemTitle;
    }

    public void setSystemTitle(String systemTitle) {
        this.systemTitle = systemTitle;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public Long getAdminUser() {
        return adminUser;
    }

    public void setAdminUser(Long adminUser) {
        this.adminUser = adminUser;
    }

    public Long getVisitorUser() {
        return visitorUser;
    }

    public void setVisitorUser(Long visitorUser) {
        this.visitorUser = visitorUser;
    }

    public Long getAdminRole() {
        return adminRole;
    }

    public void setAdminRole(Long adminRole) {
        this.adminRole = adminRole;
    }

    public Long getVisitorRole() {
        return visitorRole;
    }

    public void setVisitorRole(Long visitorRole) {
        this.visitorRole = visitorRole;
    }

    public String getNewUserDefaultPassWord() {
        return newUserDefaultPassWord;
    }

    public void setNewUserDefaultPassWord(String newUserDefaultPassWord) {
        this.newUserDefaultPassWord = newUserDefaultPassWord;
    }

    public String getUisOauthPre() {
        return uisOauthPre;
    }

    public void setUisOauthPre(String uisOauthPre) {
        this.uisOauthPre = uisOauthPre;
    }

    public String getCasRegisterApp() {
        return casRegisterApp;
    }

    public void setCasRegisterApp(String casRegisterApp) {
        this.casRegisterApp = casRegisterApp;
    }

    public String getCasLogoutApp() {
        return casLogoutApp;
    }

    public void setCasLogoutApp(String casLogoutApp) {
        this.casLogoutApp = casLogoutApp;
    }

    public String getImeServer() {
        return imeServer;
    }

    public void setImeServer(String imeServer) {
        this.imeServer = imeServer;
    }

    public String getUploadDir() {
        return uploadDir;
    }

    public void setUploadDir(String uploadDir) {
        this.uploadDir = uploadDir;
    }

    public String getTempDir() {
        return tempDir;
    }

    public void setTempDir(String tempDir) {
        this.tempDir = tempDir;
    }
}
