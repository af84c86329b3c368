/*
 * Spring Data repository for datastore records with String ids, giving CRUD plus
 * Specification-based queries.
 */
package com.garralin.atlas.map.datasource.dao;

import com.garralin.atlas.map.datasource.dto.TbdsDatastore;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface TbDsDatastoreDao  extends CrudRepository<TbdsDatastore,String>, JpaSpecificationExecutor<TbdsDatastore>{
	
}
