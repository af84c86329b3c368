/*
 * Map-engine task that builds a vector service from one data service and registers it under that
 * data service's id. Rollback unregisters that same id, and any engine error in start is rethrown
 * as BusinessException.
 */
package com.garralin.atlas.map.data.service.impl;

import com.garralin.atlas.map.base.exception.BusinessException;
import com.garralin.atlas.map.base.task.BaseMapserverTask;
import com.garralin.atlas.map.config.MapServerClient;
import com.northpool.service.config.vector_service.IVectorService;
import com.northpool.service.config.vector_service.VectorServiceBuilder;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveVectorByDataTask implements BaseMapserverTask {
    private Logger logger = LoggerFactory.getLogger(getClass());

    private String dataServiceId;

    private MapServerClient msClient;

    /**
     * Tile origin and resolutions are passed to the builder unchanged. The mask setup passes null
     * for both.
     */
    private int[] origin;
    private double[] resolutions;

    public SaveVectorByDataTask(String dataServiceId, MapServerClient msClient, int[] origin, double[] resolutions) {
        this.dataServiceId = dataServiceId;
        this.msClient = msClient;
        this.origin = origin;
        this.resolutions = resolutions;
    }

    @Override
    public void start() {
        try {
            VectorServiceBuilder builder = new VectorServiceBuilder(msClient.getClient());
            // The vector service is built from a list holding only its own data service.
            List<String> ids = new ArrayList<>();
            ids.add(dataServiceId);
            IVectorService vectorService = builder.fromDataService(dataServiceId, ids, origin, resolutions);
            this.msClient.getClient().getVectorServiceManager().register(vectorService);
        } catch (Exception e) {
            logger.error("通过数据服务注册矢量服务失败：", e);
            throw new BusinessException("引擎错误：" + e.getMessage());
        }
    }

    @Override
    public void rollback() {
        try {
            // Errors here are only logged, so the rollback never throws.
            this.msClient.getClient().getVectorServiceManager().unRegister(dataServiceId);
        } catch (Exception e) {
            logger.error("回滚失败", e);
        }
    }
}
