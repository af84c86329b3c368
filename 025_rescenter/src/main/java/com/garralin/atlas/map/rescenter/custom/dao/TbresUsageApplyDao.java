/*
 * Repository for TbresUsageApply rows keyed by String; CustomApplyServiceImpl creates, edits and
 * removes applications through its inherited findById, save and deleteById.
 */
package com.garralin.atlas.map.rescenter.custom.dao;

import com.garralin.atlas.map.rescenter.custom.dto.TbresUsageApply;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface TbresUsageApplyDao extends CrudRepository<TbresUsageApply, String>, JpaSpecificationExecutor<TbresUsageApply> {

}
