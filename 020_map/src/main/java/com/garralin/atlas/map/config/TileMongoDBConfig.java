package com.garralin.atlas.map.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The tile store that vector tiles are cut into (the engine data source atlas-vtile.cut-vtile-data-source).
 */
@Component
public class TileMongoDBConfig {

    @Value("${atlas-vtile.cut-vtile-data-source.id}")
    private String dataSourceId;

    @Value("${atlas-vtile.cut-vtile-data-source.name}")
    private String name;

    @Value("${atlas-vtile.cut-vtile-data-source.uri}")
    private String uri;

    public String getDataSourceId() {
        return dataSourceId;
    }

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }
}
