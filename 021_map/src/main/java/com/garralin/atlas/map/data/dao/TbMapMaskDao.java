package com.garralin.atlas.map.data.dao;

import com.garralin.atlas.map.data.dto.TbMapMask;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

/**
 * Declared with an Integer id, matching TbMapMask.
 */
public interface TbMapMaskDao extends CrudRepository<TbMapMask, Integer>, JpaSpecificationExecutor<TbMapMask> {

}
