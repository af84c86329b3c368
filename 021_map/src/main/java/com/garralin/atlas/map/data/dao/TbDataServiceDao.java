/*
 * Spring Data repository for TbDataServiceEntity keyed by String id, with an added bulk delete by
 * an id array.
 */
package com.garralin.atlas.map.data.dao;

import com.garralin.atlas.map.data.dto.TbDataServiceEntity;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface TbDataServiceDao extends CrudRepository<TbDataServiceEntity, String>, JpaSpecificationExecutor<TbDataServiceEntity> {

	@Modifying
	@Query("delete from TbDataServiceEntity where id in ?1 ")
	void deleteByIds(String[] ids);
	
}
