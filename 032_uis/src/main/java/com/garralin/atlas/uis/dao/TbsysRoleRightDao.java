/*
 * Repository for role–right link rows keyed by the composite TbsysRoleRightPK. deletePermissions
 * removes all links for the given role ids in a single bulk delete, without loading entities
 * first.
 */
package com.garralin.atlas.uis.dao;

import com.garralin.atlas.uis.dto.TbsysRoleRight;
import com.garralin.atlas.uis.dto.pk.TbsysRoleRightPK;

import java.util.List;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

/**
 * Extends CrudRepository with the composite key rather than TbsysBaseDao, whose key is Integer.
 */
public interface TbsysRoleRightDao extends CrudRepository<TbsysRoleRight, TbsysRoleRightPK>, JpaSpecificationExecutor<TbsysRoleRight> {

    /**
     * @Description 根据角色id集合批量删除
     */
    @Transactional
    @Modifying
    @Query("delete from TbsysRoleRight where pk.fRoleid in (?1)")
    void deletePermissions(List<Integer> roleIds);
}
