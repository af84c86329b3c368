/*
 * Generic base for the single-table repositories: each entity extending TbsysBase gets CRUD keyed
 * by Integer, Specification queries, and a deletePermissions(ids) that every shown subinterface
 * implements with its own @Query.
 */
package com.garralin.atlas.uis.dao;

import com.garralin.atlas.uis.dto.TbsysBase;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * Stops Spring Data from creating a repository instance for this generic interface itself.
 */
@NoRepositoryBean
public interface TbsysBaseDao<T extends TbsysBase> extends CrudRepository<T,Integer>, JpaSpecificationExecutor<T> {
    void deletePermissions(List<Integer> ids);
}
