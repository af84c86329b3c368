/*
 * Repository for tag rows: inherited CRUD and specification queries, plus two bulk deletes, one by
 * tag ids and one by resource id.
 */
package com.garralin.atlas.map.rescenter.resmain.dao;

import com.garralin.atlas.map.rescenter.resmain.dto.TbresTags;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

public interface TbresTagsDao extends CrudRepository<TbresTags,String>, JpaSpecificationExecutor<TbresTags> {
    @Transactional
    @Modifying
    @Query("delete from TbresTags t where t.id in ?1")
    void deleteByIds(String[] ids);

    @Transactional
    @Modifying
    @Query("delete from TbresTags t where t.resid=?1")
    void deleteByResid(String resid);
}
