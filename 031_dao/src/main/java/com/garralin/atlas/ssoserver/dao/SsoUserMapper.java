/*
 * Declares the MyBatis mapper for SSO users: two single-user lookups, by username or by id, and a
 * password update that also stores the previous-password value and the change time.
 */
package com.garralin.atlas.ssoserver.dao;

import com.garralin.atlas.ssoserver.po.SsoUser;

import java.time.LocalDateTime;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface SsoUserMapper {

    /**
     * 通过用户名查询用户
     */
    public SsoUser findByUsername(@Param("username") String username);

    /**
     * 通过id查询用户
     */
    public SsoUser findById(@Param("userId") String userId);

    int updatePassword(@Param("username") String username,@Param("password") String password, @Param("historyPassword") String historyPassword,
                       @Param("updateTime") LocalDateTime updateTime);

}
