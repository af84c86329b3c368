/*
 * Repository for applications arranged as a tree through f_parentid, with an f_order position
 * among siblings. It offers bulk status and order updates, max-order and child-count queries per
 * parent, and a recursive query that collects a whole subtree of ids so the result can be passed
 * to deletePermissions for a cascading delete.
 */
package com.garralin.atlas.uis.dao;

import com.garralin.atlas.uis.dto.TbsysApplication;

import java.util.List;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * AddOneToAllAppOrder shifts every sibling under a parent down one place, which frees position 0
 * for setOrderToFirst. getMaxOrder returns 0 for a parent with no children because coalesce
 * replaces the null max; siblings at orders 0, 1 and 2 give 2. recursiveGetApplication returns the
 * seed ids plus all descendants. Because it uses UNION rather than UNION ALL, duplicate rows are
 * dropped, which also stops the recursion on a parent cycle. The update methods are bulk queries
 * and skip entities already loaded in the persistence context.
 */
public interface TbsysApplicationDao extends TbsysBaseDao<TbsysApplication> {

    /**
    * @Description 更新应用状态
    */
    @Transactional
    @Modifying
    @Query("update TbsysApplication set status = ?2 where id = cast(?1 as integer)")
    void updateStatus(String id, int status);


    /**
    * @Description 同一父应用下所有应用的f_order加一
    */
    @Transactional
    @Modifying
    @Query(value = "update tbsys_application set f_order = f_order+1 where f_parentid = ?1", nativeQuery = true)
    void AddOneToAllAppOrder(int parentId);


    /**
     * @Description 设置为置顶
     * @param: id
     */
    @Transactional
    @Modifying
    @Query("update TbsysApplication t set t.order = 0 where t.id = ?1")
    void setOrderToFirst (int id);

    /**
     * @Description 设置为置底
     * @param: order, id
     */
    @Transactional
    @Modifying
    @Query("update TbsysApplication t set t.order = ?1 where t.id = ?2")
    void setOrderToLast (int order, int id);


    /**
    * @Description 获取拥有相同parentid的app的f_order的最大值，
    * @param: parentid
    */
    @Transactional
    @Query(value = "select cast(coalesce(max (f_order),0) as integer)" +
            "  from tbsys_application where  f_parentid = ?1", nativeQuery=true)
    int getMaxOrder(int parentId);


    /**
    * @Description 获取拥有相同parentid的app的个数
    * @param: parentid
    */
    @Transactional
    @Query(value = "select count(id)" +
            "  from tbsys_application where  f_parentid = ?1", nativeQuery=true)
    int getCountUnderParent(int parentId);


    /**
    * @Description 根据appidList，递归搜索到所有的子应用
    * @param: 应用id列表
    */
    @Transactional
    @Query(value = "with recursive tmp0 as(" +
            "  SELECT id " +
            " FROM tbsys_application where id in (?1) union " +
            "SELECT t1.id " +
            " FROM tbsys_application t1, " +
            " tmp0 t0 " +
            " where t1.f_parentid=t0.id ) " +
            " SELECT id  FROM tmp0; ", nativeQuery=true)
    List<Integer> recursiveGetApplication(List<Integer> ids);


    // 根据应用ID集合批量删除
    @Transactional
    @Modifying
    @Query("delete from TbsysApplication where id in (?1)")
    void deletePermissions(List<Integer> ids);
}
