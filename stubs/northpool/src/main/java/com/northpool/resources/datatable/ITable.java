/*
 * Stand-in for the map engine client library (com.northpool.*), which no registry serves. Written from the
 * calls the map program makes; the engine is kept in this process (see Client).
 */
package com.northpool.resources.datatable;

import java.util.List;

public interface ITable {

    String getName();

    List<String> getColumns();

    /**
     * Reads the table's columns again from its source.
     */
    void reload();
}
