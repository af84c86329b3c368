/*
 * Repository for the links between services and catalogue nodes, used to find which nodes hold
 * given services and to move services to another node.
 */
package com.garralin.atlas.map.dao;

import com.garralin.atlas.map.dto.TbresCustomServiceRel;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

public interface TbresCustomServiceRelDao extends CrudRepository<TbresCustomServiceRel, String>, JpaSpecificationExecutor<TbresCustomServiceRel> {

    /**
     * The nodes holding these services.
     */
    @Query("select nodeId from TbresCustomServiceRel where serviceId in ?1")
    List<String> findByServiceId(String[] serviceIds);

    /**
     * Moves all listed services in one statement and rewrites node id and catalog id together, so
     * the caller must pass a matching pair.
     */
    @Transactional
    @Modifying
    @Query("update TbresCustomServiceRel set nodeId = ?2, catalogId = ?3 where serviceId in ?1")
    void updateNodeIdByServiceId(String[] serviceIds, String nodeId, String catalogId);
}
