/*
 * Spring Data repository for TbCustomRegion rows. It inherits CRUD and Specification queries from
 * TbsysBaseDao and implements deletePermissions as a JPQL bulk delete by id list.
 */
package com.garralin.atlas.uis.dao;

import com.garralin.atlas.uis.dto.TbCustomRegion;

import java.util.List;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface TbCustomRegionDao extends TbsysBaseDao<TbCustomRegion> {

    // 根据id集合删除自定义区划
    @Transactional
    @Modifying
    @Query("delete from TbCustomRegion u where u.id in ?1")
    void deletePermissions(List<Integer> ids);

    // 根据id集合获取区划
    @Query("select u from TbCustomRegion u where u.id in ?1")
    List<TbCustomRegion> queryRegionsByIds(List<Integer> ids);
}
