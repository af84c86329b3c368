/*
 * Repository for model groups, which form a tree through pId. The children of one node and the
 * root groups each have their own JPQL query, sorted as the caller asks.
 */
package com.garralin.onemap4.biz.zxfx.dao;

import com.garralin.onemap4.biz.zxfx.entity.TbZxfxModelGroup;

import java.util.List;

import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface TbZxfxModelGroupDao extends JpaRepository<TbZxfxModelGroup, String> {

    @Query("select e from TbZxfxModelGroup e where e.pId = ?1")
    List<TbZxfxModelGroup> findByPId(String pId, Sort sort);

    /**
     * Roots need their own query, because "pId = ?1" with a null argument matches no rows in JPQL.
     */
    @Query("select e from TbZxfxModelGroup e where e.pId is null")
    List<TbZxfxModelGroup> findByPIdIsNull(Sort sort);
}
