/*
 * Spring Data repository for catalog nodes keyed by String id, where deleting only sets isDel to
 * 1. The three queries that return node ids skip rows whose isDel is 1, so soft-deleted nodes drop
 * out of child and catalog lookups.
 */
package com.garralin.atlas.map.rescenter.rescatalog.dao;

import com.garralin.atlas.map.rescenter.rescatalog.dto.TbresCatalogNode;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface TbresCatalogNodeDao extends CrudRepository<TbresCatalogNode, String>,
        JpaSpecificationExecutor<TbresCatalogNode> {

    @Modifying
    @Query("update TbresCatalogNode set metaData=?1 where id=?2")
    void saveMeta(String metaData, String id);

    @Query("select metaData from TbresCatalogNode where id=?1")
    String getMeta(String id);

    /**
     * Flags the given nodes instead of removing rows; as a bulk JPQL update it leaves entities
     * already loaded in the persistence context with their old isDel.
     */
    @Modifying
    @Query("update TbresCatalogNode set isDel = 1 where id in (?1)")
    void deleteNodes(List<String> ids);


    @Modifying
    @Query("update TbresCatalogNode set status=?2 where id=?1")
    void updateStatus(String id, Integer status);

    /**
     * Returns only direct children of the given parents, so a whole subtree takes repeated calls
     * with each returned batch; by SQL rules a null isDel also fails the != 1 test.
     */
    @Query("select id from TbresCatalogNode where pid in (?1) and isDel != 1")
    List<String> findChildrenIdsByIds(List<String> pids);

    @Query("select id from TbresCatalogNode where catalogId = ?1 and isDel != 1")
    List<String> getNodesByCatalogId(String catalogId);

    @Query("select id from TbresCatalogNode where catalogId in ?1 and isDel != 1")
    List<String> getNodesByCatalogId(List<String> catalogIds);

    @Modifying
    @Query("update TbresCatalogNode set name = ?2 , keyword = ?3 where id = ?1")
    void update(String id, String name, String keyword);

    @Query("update TbresCatalogNode set id = ?2 where id = ?1")
    @Modifying
    void updateId(String oldId, String newId);

}
