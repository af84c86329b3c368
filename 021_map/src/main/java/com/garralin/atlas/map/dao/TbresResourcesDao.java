/*
 * Repository for registered resources. Removal is a soft delete that sets the isDel flag, so rows
 * stay in the table.
 */
package com.garralin.atlas.map.dao;

import com.garralin.atlas.map.dto.TbresResources;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

public interface TbresResourcesDao extends CrudRepository<TbresResources, String>, JpaSpecificationExecutor<TbresResources> {

    /**
     * Returns only rows with isDel 0, so unregistered resources drop out.
     */
    @Query("from TbresResources where sourceId = ?1 and isDel = 0")
    List<TbresResources> queryByServiceId(String serviceId);

    /**
     * Unlike queryByServiceId, this also returns rows already marked deleted.
     */
    @Query("from TbresResources where id in ?1")
    List<TbresResources> findSimpleInfo(String[] ids);

    /**
     * Returns null when no row has the id.
     */
    @Query("select thumb from TbresResources where id = ?1")
    String getThumb(String id);

    /**
     * Marks rows as deleted without removing them; afterwards they no longer appear in
     * queryByServiceId.
     */
    @Transactional
    @Modifying
    @Query("update TbresResources set isDel = 1 where id in ?1")
    void unregister(List<String> ids);

    @Transactional
    @Modifying
    @Query("update TbresResources set metaData = ?2 where id = ?1")
    void updateMetaData(String id, String metaData);

    /**
     * Takes the status first and the id list second, the reverse of updateMetaData's id-first
     * order.
     */
    @Transactional
    @Modifying
    @Query("update TbresResources set status = ?1 where id in ?2")
    void updateStatus(Integer status, List<String> ids);
}
