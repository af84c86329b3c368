/*
 * Repository for TbresToken rows keyed by String; CustomAuthServiceImpl pages them through the
 * inherited specification findAll.
 */
package com.garralin.atlas.map.rescenter.custom.dao;

import com.garralin.atlas.map.rescenter.custom.dto.TbresToken;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface TbresTokenDao extends CrudRepository<TbresToken, String>, JpaSpecificationExecutor<TbresToken> {

}
