/*
 * Repository for user–role link rows keyed by the composite TbsysUserRolePK. deletePermissions
 * drops every role link of the given users in one bulk statement.
 */
package com.garralin.atlas.uis.dao;

import com.garralin.atlas.uis.dto.TbsysUserRole;
import com.garralin.atlas.uis.dto.pk.TbsysUserRolePK;

import java.util.List;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

/**
 * The composite key type is why this extends CrudRepository directly instead of TbsysBaseDao.
 */
public interface TbsysUserRoleDao extends CrudRepository<TbsysUserRole, TbsysUserRolePK>, JpaSpecificationExecutor<TbsysUserRole> {
    /**
     * @Description 批量删除用户角色
     */
    @Transactional
    @Modifying
    @Query("delete from TbsysUserRole where pk.fUserid in (?1) ")
    void deletePermissions(List<Integer> userIds);
}
