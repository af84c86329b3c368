/*
 * Immutable holder for a spatial reference: the numeric srid, its WKT text and a name, all fixed
 * by the constructor, with toString printing each of them for logs.
 */
package com.garralin.atlas.gis.toolkit.meta.bean;

/**
 * 空间参考信息
 */
public class SpatialRef {

  private final int srid;
  private final String wkt;
  private final String name;

  public SpatialRef(int srid, String wkt, String name) {
    this.srid = srid;
    this.wkt = wkt;
    this.name = name;
  }

  public int getSrid() {
    return srid;
  }

  public String getWkt() {
    return wkt;
  }

  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return "SpatialRef{srid=" + srid + ", name='" + name + "', wkt='" + wkt + "'}";
  }
}
