/*
 * Lists the value kinds a vector field can hold: numbers, text, geometries, dates, collections and
 * bytes.
 */
package com.garralin.atlas.web.api.v2.dto.vector;

public enum FieldType {
    Short, Integer, Long, Float, Double, BigDecimal,String,
    Boolean, Geometry,
    Point, LineString, Polygon,
    MultiPoint, MultiLineString, MultiPolygon,
    GeometryCollection,MultiSurface, Date, Timestamp, List, Map, Bytes
}
