/*
 * Carries a login user's id, name and password digest; it is Serializable with a fixed
 * serialVersionUID, so copies stored in a session still deserialise after compatible class
 * changes.
 */
package com.garralin.atlas.satoken.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 登录用户: 登录时存入 Sa-Token 会话, /auth/userinfo 返回
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SimpleUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String username;

    /**
     * 密码摘要 (garralin.auth.encrypt 算法)
     */
    private String password;
}
