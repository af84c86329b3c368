/*
 * Stand-in for the map engine client library (com.northpool.*), which no registry serves. Written from the
 * calls the map program makes; the engine is kept in this process (see Client).
 */
package com.northpool.resources.datasource;

import com.northpool.resources.datatable.ITable;

/**
 * A tile store source. The stand-in keeps tiles in memory (see TileStore), so it holds only its id and uri.
 */
public class MongodbDataSource implements IDataSource {

    private final String id;
    private final String uri;

    public MongodbDataSource(String id, String uri) {
        this.id = id;
        this.uri = uri;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getUri() {
        return uri;
    }

    @Override
    public ITable getTable(String tableName) {
        return null;
    }
}
