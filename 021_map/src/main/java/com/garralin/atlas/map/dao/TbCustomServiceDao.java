/*
 * Spring Data repository for TbCustomService rows, combining inherited CRUD and specification
 * queries with bulk JPQL updates and deletes that each run in a transaction.
 */
package com.garralin.atlas.map.dao;

import com.garralin.atlas.map.dto.TbCustomService;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

public interface TbCustomServiceDao extends CrudRepository<TbCustomService, String>, JpaSpecificationExecutor<TbCustomService> {

    /**
     * A bulk delete bypasses the persistence context, so entities already loaded in the same
     * session keep their old state.
     */
    @Transactional
    @Modifying
    @Query("delete from TbCustomService where id in ?1")
    void deleteByIds(String[] ids);

    /**
     * Derived single-result query; if more than one row shares the task id, Spring Data throws
     * instead of picking one.
     */
    TbCustomService findByTaskId(String taskId);

    @Transactional
    @Modifying
    @Query("update TbCustomService set status = ?2 where id = ?1")
    void setStatus(String id, Integer status);

    /**
     * Changes every row carrying the task id, whereas setStatus targets a single id.
     */
    @Transactional
    @Modifying
    @Query("update TbCustomService set status = ?2 where taskId = ?1")
    void updateStatusByTaskId(String taskId, Integer status);
}
