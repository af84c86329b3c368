/*
 * Spring Data repository for TbStyle with only inherited CRUD and specification-based queries.
 */
package com.garralin.atlas.map.dao;

import com.garralin.atlas.map.dto.TbStyle;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface TbStyleDao extends CrudRepository<TbStyle, String>, JpaSpecificationExecutor<TbStyle> {
}
