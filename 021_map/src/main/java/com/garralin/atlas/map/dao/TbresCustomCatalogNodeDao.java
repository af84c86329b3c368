/*
 * Repository for a user's catalogue nodes that adds bulk delete by ids, an ordered child lookup
 * per owner, and an in-place rename.
 */
package com.garralin.atlas.map.dao;

import com.garralin.atlas.map.dto.TbresCustomCatalogNode;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

public interface TbresCustomCatalogNodeDao extends CrudRepository<TbresCustomCatalogNode, String>, JpaSpecificationExecutor<TbresCustomCatalogNode> {

    @Transactional
    @Modifying
    @Query("delete from TbresCustomCatalogNode where id in ?1")
    void deleteCustomNodes(List<String> ids);

    /**
     * Filters by owner as well as parent, so one user's children never appear in another user's
     * listing. Ordering by createTime gives creation order. A null pid matches no rows, because
     * equality with null is never true in JPQL.
     */
    @Query("from TbresCustomCatalogNode where pid = ?1 and userid = ?2 order by createTime")
    List<TbresCustomCatalogNode> queryByPid(String pid, Long userid);

    /**
     * Changes only the name and update time; the caller supplies the timestamp.
     */
    @Transactional
    @Modifying
    @Query("update TbresCustomCatalogNode set name = ?2, updateTime = ?3 where id = ?1")
    void updateById(String id, String name, Date updateTime);
}
