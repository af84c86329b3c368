/*
 * Repository for department–role link rows keyed by the composite TbsysDepartmentRolePK. It offers
 * removal of every link for a set of departments, or of a single department–role pair.
 */
package com.garralin.atlas.uis.dao;

import com.garralin.atlas.uis.dto.TbsysDepartmentRole;
import com.garralin.atlas.uis.dto.pk.TbsysDepartmentRolePK;

import java.util.List;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

/**
 * Extends CrudRepository directly rather than TbsysBaseDao, because its key is composite rather
 * than Integer.
 */
public interface TbsysDepartmentRoleDao extends CrudRepository<TbsysDepartmentRole, TbsysDepartmentRolePK>, JpaSpecificationExecutor<TbsysDepartmentRole> {
    /**
     * @Description 根据部门id批量删除
     */
    @Transactional
    @Modifying
    @Query("delete from TbsysDepartmentRole where pk.fDepartmentid   in (?1)")
    void deletePermissions(List<Integer> departmentIds);

    /**
     * JPQL bulk delete matching both key parts. Unlike deleteById with a built PK, it does not
     * load the entity first, and a missing pair simply deletes nothing.
     */
    @Transactional
    @Modifying
    @Query("delete from TbsysDepartmentRole where pk.fDepartmentid = ?1 and pk.fRoleid = ?2")
    void deletePk(Integer departmentId, Integer roleId);
}
