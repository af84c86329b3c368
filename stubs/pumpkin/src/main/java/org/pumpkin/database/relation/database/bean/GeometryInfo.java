/*
 * Stand-in for the spatial JDBC helper library (org.pumpkin.*), which no registry serves. Written from the calls
 * the map program makes, on plain JDBC and the PostGIS catalogue (geometry_columns, ST_Extent, information_schema).
 */
package org.pumpkin.database.relation.database.bean;

/**
 * The geometry column of a table: its name, SRID and geometry type.
 */
public class GeometryInfo {

    public enum GeometryType {
        GEOMETRY, POINT, LINESTRING, POLYGON, MULTIPOINT, MULTILINESTRING, MULTIPOLYGON, GEOMETRYCOLLECTION
    }

    private String geometryFieldName;
    private Integer srid;
    private GeometryType type;

    public GeometryInfo(String geometryFieldName, Integer srid, GeometryType type) {
        this.geometryFieldName = geometryFieldName;
        this.srid = srid;
        this.type = type;
    }

    public String getGeometryFieldName() {
        return geometryFieldName;
    }

    public Integer getSrid() {
        return srid;
    }

    public GeometryType getType() {
        return type;
    }
}
