/*
 * Repository for analysis tasks; specification queries allow filtered searches, and countByStatus
 * gives per-status totals.
 */
package com.garralin.onemap4.biz.zxfx.dao;

import com.garralin.onemap4.biz.zxfx.entity.TbZxfxTaskManage;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

public interface TbZxfxTaskManageDao extends JpaRepository<TbZxfxTaskManage, String>, JpaSpecificationExecutor<TbZxfxTaskManage> {

    /**
     * Each row is [status, count], with the count as a Long. A status with no tasks yields no row.
     */
    @Query("select t.status, count(t) from TbZxfxTaskManage t group by t.status")
    List<Object[]> countByStatus();
}
