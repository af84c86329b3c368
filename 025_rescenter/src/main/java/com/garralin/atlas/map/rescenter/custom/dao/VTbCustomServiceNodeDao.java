/*
 * Read access to VTbCustomServiceNode rows by String id, with one query that loads only the thumb
 * value instead of the whole entity.
 */
package com.garralin.atlas.map.rescenter.custom.dao;

import com.garralin.atlas.map.rescenter.custom.dto.VTbCustomServiceNode;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface VTbCustomServiceNodeDao extends CrudRepository<VTbCustomServiceNode,String>, JpaSpecificationExecutor<VTbCustomServiceNode> {
    /**
     * Returns just the thumb for the given id, or null when no row matches.
     */
    @Query(value = "select u.thumb from VTbCustomServiceNode u where u.id=?1 ")
    String getThumb(String id);
}
