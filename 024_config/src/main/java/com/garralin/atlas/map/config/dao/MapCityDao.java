/*
 * Repository for TbMapCity records keyed by String ids, offering CRUD and specification-based
 * paged queries.
 */
package com.garralin.atlas.map.config.dao;

import com.garralin.atlas.map.config.dto.TbMapCity;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface MapCityDao extends CrudRepository<TbMapCity, String>, JpaSpecificationExecutor<TbMapCity> {
}
