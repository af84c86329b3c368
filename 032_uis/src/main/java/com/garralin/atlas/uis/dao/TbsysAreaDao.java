/*
 * Repository for TbsysArea rows, adding a bulk delete and a fetch by id list to the inherited CRUD
 * and Specification queries.
 */
package com.garralin.atlas.uis.dao;

import com.garralin.atlas.uis.dto.TbsysArea;

import java.util.List;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface TbsysAreaDao extends TbsysBaseDao<TbsysArea> {


    // 根据区划ID集合批量删除
    @Transactional
    @Modifying
    @Query("delete from TbsysArea where  id in (?1)")
    void deletePermissions(List<Integer> ids);

    // 根据id集合获取区划
    @Query("select u from TbsysArea u where u.id in ?1")
    List<TbsysArea> queryAreasByIds(List<Integer> ids);
}
