/*
 * Repository for role–application link rows keyed by the composite TbsysRoleAppPK.
 * deletePermissions removes every link belonging to any of the given role ids in one bulk
 * statement.
 */
package com.garralin.atlas.uis.dao;

import com.garralin.atlas.uis.dto.TbsysRoleApp;
import com.garralin.atlas.uis.dto.pk.TbsysRoleAppPK;

import java.util.List;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

/**
 * Uses the composite key type, so it cannot extend the Integer-keyed TbsysBaseDao.
 */
public interface TbsysRoleAppDao extends CrudRepository<TbsysRoleApp, TbsysRoleAppPK>, JpaSpecificationExecutor<TbsysRoleApp> {
    /**
     * @Description 根据角色id集合批量删除
     */
    @Transactional
    @Modifying
    @Query("delete from TbsysRoleApp where pk.fRoleid in (?1)")
    void deletePermissions(List<Integer> roleIds);
}
