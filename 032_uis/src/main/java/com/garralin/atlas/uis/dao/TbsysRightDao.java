/*
 * Repository for TbsysRight rows, adding a bulk delete by id list to the inherited CRUD and
 * Specification queries.
 */
package com.garralin.atlas.uis.dao;

import com.garralin.atlas.uis.dto.TbsysRight;

import java.util.List;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface TbsysRightDao extends TbsysBaseDao<TbsysRight> {

    // 根据权限ID集合批量删除
    @Transactional
    @Modifying
    @Query("delete from TbsysRight where id in (?1)")
    void deletePermissions(List<Integer> ids);
}
