/*
 * Spring Data repository for rows linking catalog nodes to resource ids, with bulk deletes by
 * node, by resource or by both, and lookups in either direction.
 */
package com.garralin.atlas.map.rescenter.rescatalog.dao;

import com.garralin.atlas.map.rescenter.rescatalog.dto.TbresCatalogResourcesRel;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface TbresCatalogResourcesRelDao extends CrudRepository<TbresCatalogResourcesRel, String>,
        JpaSpecificationExecutor<TbresCatalogResourcesRel> {

    /**
     * Removes the links between one node and the listed resources and returns the number of rows
     * deleted, zero when none matched.
     */
    @Modifying
    @Query("delete from TbresCatalogResourcesRel where nodeId = ?1 and resId in(?2)")
    int delete(String nodeId, List<String> resIds);

    @Modifying
    @Query("delete from TbresCatalogResourcesRel where nodeId in(?1)")
    void deleteByNodeId(List<String> nodeIds);

    @Query("select resId from TbresCatalogResourcesRel where nodeId = ?1")
    List<String> getResIdsByNodeId(String nodeId);

    //查找资源id集合中 已被关联的资源id
    @Query("select resId from TbresCatalogResourcesRel where resId in (?1) group by resId")
    List<String> findPublishByResIds(List<String> resIds);

    //删除资源id集合中的 数据
    @Modifying
    @Query("delete from TbresCatalogResourcesRel where resId in (?1)")
    void deleteByResIds(List<String> resIds);

    /**
     * Rewrites a link's primary key with a bulk update, so an entity already loaded under the old
     * id keeps it.
     */
    @Query("update TbresCatalogResourcesRel set id = ?2 where id = ?1")
    @Modifying
    void updateId(String oldId, String newId);

    @Query("select nodeId from TbresCatalogResourcesRel where resId = ?1")
    List<String> queryNodeIdByResId(String id);

}
