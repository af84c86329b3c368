/*
 * Serializable user row with id, username, alias, phone and password. Lombok generates the
 * accessors, equals, hashCode and toString.
 */
package com.garralin.atlas.ssoserver.po;

import java.io.Serializable;

import lombok.Data;

/**
 * 用户: uis_user 或 sys_user (+ sys_user_security)
 */
@Data
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String username;

    private String alias;

    private String phone;

    private String password;
}
