/*
 * Plain holder bound from the sign-in request. The tests show that a captcha is accepted for one
 * attempt only and that a missing captcha is refused.
 */
package com.garralin.atlas.uis.form;

/**
 * Local sign-in request: user name, password and the captcha text shown by /verifyCode.
 */
public class LoginForm {
    private String username;
    private String password;
    private String verifyCode;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
