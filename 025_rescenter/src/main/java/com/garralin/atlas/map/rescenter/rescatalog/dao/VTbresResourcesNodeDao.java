/*
 * Gives VTbresResourcesNode the inherited CRUD and Specification methods only, keyed by its String
 * vid column.
 */
package com.garralin.atlas.map.rescenter.rescatalog.dao;

import com.garralin.atlas.map.rescenter.rescatalog.dto.VTbresResourcesNode;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface VTbresResourcesNodeDao extends CrudRepository<VTbresResourcesNode, String>,
		JpaSpecificationExecutor<VTbresResourcesNode> {

}
