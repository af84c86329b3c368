package com.garralin.atlas.uis.common.model;

/**
 * Keys of the values the UIS keeps in the HTTP session.
 */
public enum SessionEnum {
    User_Info("userInfo"),
    Verify_Code("verifyCode"),
    Request_Time("requestTime");

    private final String key;

    SessionEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
