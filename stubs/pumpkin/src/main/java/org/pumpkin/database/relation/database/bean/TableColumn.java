/*
 * Stand-in for the spatial JDBC helper library (org.pumpkin.*), which no registry serves. Written from the calls
 * the map program makes, on plain JDBC and the PostGIS catalogue (geometry_columns, ST_Extent, information_schema).
 */
package org.pumpkin.database.relation.database.bean;

/**
 * A column of a table; type is the database's own type name (e.g. int4, varchar, geometry).
 */
public class TableColumn {

    private String name;
    private String type;

    public TableColumn(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
