/*
 * Repository for TbsysRoleBs rows, adding a bulk delete by id list to the inherited CRUD and
 * Specification queries.
 */
package com.garralin.atlas.uis.dao;

import com.garralin.atlas.uis.dto.TbsysRoleBs;

import java.util.List;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface TbsysRoleBsDao extends TbsysBaseDao<TbsysRoleBs> {

    // 根据角色ID集合批量删除
    @Transactional
    @Modifying
    @Query("delete from TbsysRoleBs where id in (?1)")
    void deletePermissions(List<Integer> ids);
}
