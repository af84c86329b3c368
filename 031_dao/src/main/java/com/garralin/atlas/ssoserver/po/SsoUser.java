/*
 * Serializable row with id, username, password, historyPassword and updateTime. Lombok generates
 * the accessors, equals, hashCode and toString.
 */
package com.garralin.atlas.ssoserver.po;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 登录用户 (uis_user), SsoUserMapper 使用
 */
@Data
public class SsoUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String username;

    private String password;

    private String historyPassword;

    private LocalDateTime updateTime;
}
