/*
 * Plain CRUD repository for resource push log entries, keyed by a string id.
 */
package com.garralin.atlas.map.dao;

import com.garralin.atlas.map.dto.TbresResourcesPushLog;

import org.springframework.data.repository.CrudRepository;

public interface TbresResourcesPushLogDao extends CrudRepository<TbresResourcesPushLog, String> {
}
