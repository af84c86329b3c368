/*
 * Repository for users, offering lookups by name, with or without a password, and bulk updates of
 * region, department and password by id. editUserArea and editUserDepartment take int values and
 * cast them to string before storing; every update casts the String id to integer.
 */
package com.garralin.atlas.uis.dao;

import com.garralin.atlas.uis.dto.TbsysUser;

import java.util.List;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface TbsysUserDao extends TbsysBaseDao<TbsysUser> {
    /**
     * Derived query on the name and password properties, matched exactly. It returns null when no
     * row matches and throws when more than one does.
     */
    TbsysUser findTbsysUserByNameAndPassword(String username,String password);


    // 根据用户ID集合批量删除
    @Transactional
    @Modifying
    @Query("delete from TbsysUser where id in (?1)")
    void deletePermissions(List<Integer> ids);


    /**
     * @Description 更改用户区划
     * @param: userId, RegionCode
     */
    @Transactional
    @Modifying
    @Query("update from TbsysUser set regioncode = cast(?2 as string) where id = cast(?1 as integer) ")
    void editUserArea(String id, int regionCode);


    /**
     * @Description 更改用户department
     * @param: userId, departmentId
     */
    @Transactional
    @Modifying
    @Query("update from TbsysUser set depId = cast(?2 as string) where id = cast(?1 as integer)  ")
    void editUserDepartment(String id, int departmentId);


    /**
     * @Description 更改用户密码
     * @param: userId, password
     */
    @Transactional
    @Modifying
    @Query("update from TbsysUser set password = ?2 where id = cast(?1 as integer) ")
    void changePassWord(String id, String password);


    @Query("select u from TbsysUser u where u.name = ?1 ")
    TbsysUser findByUserName(String username);
}
