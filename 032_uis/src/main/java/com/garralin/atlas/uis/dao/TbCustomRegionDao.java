package com.garralin.atlas.uis.dao;

import com.garralin.atlas.uis.dto.TbCustomRegion;

import java.util.List;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface TbCustomRegionDao extends TbsysBaseDao<TbCustomRegion> {

    // 删除TbsysArea中的全部记录，不使用传入的ID集合
    @Transactional
    @Modifying
    @Query("delete from TbsysArea where  2>1")
    void deletePermissions(List<Integer> ids);

    // 根据id集合获取区划
    @Query("select u from TbCustomRegion u where u.id in ?1")
    List<TbCustomRegion> queryRegionsByIds(List<Integer> ids);
}
