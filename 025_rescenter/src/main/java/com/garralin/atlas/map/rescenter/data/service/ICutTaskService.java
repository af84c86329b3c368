/*
 * Queues tile cutting of a vector service over a level range and returns the task id, or null.
 */
package com.garralin.atlas.map.rescenter.data.service;

import com.northpool.service.config.vector_service.IVectorService;

public interface ICutTaskService {
	public String addCutTask(IVectorService service, String id, Integer beginLevel, Integer endLevel, CutTaskCallback callback) throws Exception;
}
