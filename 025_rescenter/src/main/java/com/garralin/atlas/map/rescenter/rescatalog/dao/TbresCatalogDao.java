/*
 * Spring Data repository for TbresCatalog rows keyed by a String id, adding to the inherited CRUD
 * and Specification methods a status update, a bulk delete by id list and a sort lookup.
 */
package com.garralin.atlas.map.rescenter.rescatalog.dao;

import com.garralin.atlas.map.rescenter.rescatalog.dto.TbresCatalog;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface TbresCatalogDao extends CrudRepository<TbresCatalog, String>,
        JpaSpecificationExecutor<TbresCatalog> {

    @Modifying
    @Query("update TbresCatalog set status = ?2 where f_id = ?1")
    void updateStatus(String id, int status);

    @Modifying
    @Query("delete from TbresCatalog where id in (?1)")
    void deleteCatalogs(List<String> ids);

    /**
     * Returns that catalog's sort value, or null when no row has the id.
     */
    @Query("select sort from TbresCatalog where id= ?1")
    Integer selectCatalogById(String id);

}
