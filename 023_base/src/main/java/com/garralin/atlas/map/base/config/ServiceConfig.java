/*
 * Reads two service settings through @Value injection with no defaults, so each property must be
 * present for the bean to be created.
 */
package com.garralin.atlas.map.base.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ServiceConfig {

    @Value("${service.atlas-datasource-server}")
    private String datasourceServer;

    /**
     * ConfigLoader copies this value into ConfigConstants.graphicsSystemUrl at startup.
     */
    @Value("${service.graphics-system-url}")
    private String graphicsSystemUrl;

    public String getDatasourceServer() {
        return datasourceServer;
    }

    public void setDatasourceServer(String datasourceServer) {
        this.datasourceServer = datasourceServer;
    }

    public String getGraphicsSystemUrl() {
        return graphicsSystemUrl;
    }

    public void setGraphicsSystemUrl(String graphicsSystemUrl) {
        this.graphicsSystemUrl = graphicsSystemUrl;
    }
}
