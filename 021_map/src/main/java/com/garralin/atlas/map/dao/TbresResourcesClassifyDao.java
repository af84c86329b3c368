/*
 * Repository for resource classifications, with a lookup by type, bulk delete, a metadata update
 * and an in-place id rewrite.
 */
package com.garralin.atlas.map.dao;

import com.garralin.atlas.map.dto.TbresResourcesClassify;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

public interface TbresResourcesClassifyDao extends CrudRepository<TbresResourcesClassify, String>, JpaSpecificationExecutor<TbresResourcesClassify> {

    /**
     * Derived single-result query; two rows with the same type make it throw.
     */
    TbresResourcesClassify findByType(Integer type);

    @Transactional
    @Modifying
    @Query("delete from TbresResourcesClassify where id in ?1")
    void delete(List<String> ids);

    /**
     * Parameters bind by position: ?1 is the metadata, ?2 the id and ?3 the time. The argument
     * order therefore differs from the order of the SET clause.
     */
    @Transactional
    @Modifying
    @Query("update TbresResourcesClassify set metaData = ?1, updateTime = ?3 where id = ?2")
    void updatMeta(String metaData, String id, Date updateTime);

    /**
     * Rewrites the primary key in place; other rows that hold the old id are not changed by this
     * statement.
     */
    @Transactional
    @Modifying
    @Query("update TbresResourcesClassify set id = ?2 where id = ?1")
    void updateId(String oldId, String newId);
}
