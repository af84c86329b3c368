/*
 * Shared catalogue-tree queries for each catalogue-node entity. Each query names its entity
 * through #{#entityName}, so one interface serves every concrete CatalogNode subtype. The
 * parent-based queries fetch one level of the tree at a time.
 */
package com.garralin.onemap4.base.dao;

import com.garralin.onemap4.base.entity.CatalogNode;

import java.util.List;

import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * No repository is created for this generic interface itself; only its concrete sub-interfaces
 * become beans.
 */
@NoRepositoryBean
public interface CatalogNodeDao<T extends CatalogNode<T>> extends JpaRepository<T, String> {

    @Query("select e from #{#entityName} e where e.schemeId = ?1")
    List<T> findBySchemeId(String schemeId, Sort sort);

    @Query("select e from #{#entityName} e where e.schemeId = ?1 and e.pId = ?2")
    List<T> findBySchemeIdAndPId(String schemeId, String pId, Sort sort);

    /**
     * Top-level nodes have a null pId, which the = ?2 comparison cannot match, so that level needs
     * its own is-null query.
     */
    @Query("select e from #{#entityName} e where e.schemeId = ?1 and e.pId is null")
    List<T> findBySchemeIdAndPIdIsNull(String schemeId, Sort sort);

    /**
     * Spans all schemes; CatalogService uses it to find a node's direct children when deleting.
     */
    @Query("select e from #{#entityName} e where e.pId = ?1")
    List<T> findByPId(String pId);
}
