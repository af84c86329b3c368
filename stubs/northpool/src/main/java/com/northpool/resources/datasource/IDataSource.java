/*
 * Stand-in for the map engine client library (com.northpool.*), which no registry serves. Written from the
 * calls the map program makes; the engine is kept in this process (see Client).
 */
package com.northpool.resources.datasource;

import com.northpool.resources.datatable.ITable;

public interface IDataSource {

    String getId();

    /**
     * The table of that name, or null when the source has no such table.
     */
    ITable getTable(String tableName);
}
