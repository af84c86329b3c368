/*
 * Plain data holder for one user row read and written by the mapper; Lombok's @Data generates
 * getters, setters, equals and hashCode over its seven instance fields.
 */
package com.garralin.atlas.ssoserver.po;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 用户 (uis_user), UisUserMapper 使用
 */
@Data
public class UisUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String username;

    private String password;

    private String realName;

    private String mobilePhone;

    private String historyPassword;

    /**
     * LocalDateTime carries no zone or offset, so the value is stored and read as plain wall-clock
     * time.
     */
    private LocalDateTime updateTime;
}
