/*
 * Repository over VTbresResourcesApply rows; CustomApplyServiceImpl pages them with specification
 * filters to list applications for applicants and publishers.
 */
package com.garralin.atlas.map.rescenter.custom.dao;

import com.garralin.atlas.map.rescenter.custom.dto.VTbresResourcesApply;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface VTbresResourcesApplyDao extends CrudRepository<VTbresResourcesApply, String>, JpaSpecificationExecutor<VTbresResourcesApply> {

}
