/*
 * Stand-in for the map engine client library (com.northpool.*), which no registry serves. Written from the
 * calls the map program makes; the engine is kept in this process (see Client).
 */
package com.northpool.service.config.vector_service;

import com.northpool.service.client.Client;
import com.northpool.service.config.data_service.DataServiceAdvancedOptions;
import com.northpool.service.config.data_service.IDataService;
import com.northpool.service.config.vector_service.layer.ILayer;
import com.northpool.service.manager.abstractclass.ZKException;
import com.northpool.spatial.grid.Grid;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a vector service over registered data services.
 */
public class VectorServiceBuilder {

    private final Client client;

    public VectorServiceBuilder(Client client) {
        this.client = client;
    }

    /**
     * origin and resolutions may be null: the grid then is the engine's default geographic grid.
     */
    public IVectorService fromDataService(String id, List<String> dataServiceIds, int[] origin, double[] resolutions) {
        Map<String, ILayer> layers = new LinkedHashMap<>();
        for (String dataServiceId : dataServiceIds) {
            IDataService dataService = client.getDataServiceManager().get(dataServiceId);
            if (dataService == null) {
                throw new ZKException("数据服务" + dataServiceId + "不存在");
            }
            DataServiceAdvancedOptions options = dataService.getBean().getAdvancedOptions();
            double[] extent = options == null || options.getXmin() == null ? null
                    : new double[]{options.getXmin(), options.getYmin(), options.getXmax(), options.getYmax()};
            layers.put(dataServiceId, new ILayer(dataServiceId, dataServiceId, extent, null));
        }
        return new VectorService(id, new Grid(origin, resolutions), layers);
    }
}
