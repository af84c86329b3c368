package com.garralin.atlas.map.data.dao;

import com.garralin.atlas.map.data.dto.TbMapMask;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

/**
 * Declared with a String id, while TbMapMask uses an Integer id.
 */
public interface TbMapMaskDao extends CrudRepository<TbMapMask, String>, JpaSpecificationExecutor<TbMapMask> {

}
