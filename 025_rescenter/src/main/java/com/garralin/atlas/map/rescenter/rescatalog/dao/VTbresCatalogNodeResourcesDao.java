/*
 * Gives VTbresCatalogNodeResources the inherited CRUD and Specification methods only, keyed by
 * String, with no queries of its own.
 */
package com.garralin.atlas.map.rescenter.rescatalog.dao;

import com.garralin.atlas.map.rescenter.rescatalog.dto.VTbresCatalogNodeResources;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface VTbresCatalogNodeResourcesDao extends CrudRepository<VTbresCatalogNodeResources, String>,
        JpaSpecificationExecutor<VTbresCatalogNodeResources> {


}
