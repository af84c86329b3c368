/*
 * Declares MyBatis operations on UisUser records: lookup by username or by user id, a selective
 * insert, and a password update.
 */
package com.garralin.atlas.ssoserver.dao;

import com.garralin.atlas.ssoserver.po.UisUser;

import java.time.LocalDateTime;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * 功能描述：用户管理Mapper
 */
@Repository
public interface UisUserMapper {

    UisUser findByUsername(@Param("username") String username);

    /**
     * 插入一条记录
     */
    int insertSelective(UisUser record);

    UisUser findById(@Param("userId")String userId);

    int updatePassword(@Param("username") String username, @Param("password") String password, @Param("historyPassword") String historyPassword, @Param("updateTime") LocalDateTime updateTime);

}
