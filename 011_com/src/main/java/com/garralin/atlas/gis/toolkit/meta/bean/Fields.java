/*
 * Maps a Java or Scala value class to an integer field-type code by testing assignability in a
 * fixed order, so the first matching branch decides and any unmatched class falls through to 0.
 */
package com.garralin.atlas.gis.toolkit.meta.bean;

import java.sql.Timestamp;
import java.util.Date;

import org.locationtech.jts.geom.Geometry;

import scala.Int;

/**
 * 字段信息
 */
public class Fields {

  public static Integer getFieldType(Class<?> clz) {
    if (String.class.isAssignableFrom(clz)) {
      return 10;
    } else if (Integer.class.isAssignableFrom(clz) || Int.class.isAssignableFrom(clz)) {
      return 7;
    } else if (Long.class.isAssignableFrom(clz) || scala.Long.class.isAssignableFrom(clz)) {
      return 8;
    } else if (Double.class.isAssignableFrom(clz) || scala.Double.class.isAssignableFrom(clz)) {
      return 5;
    } else if (Boolean.class.isAssignableFrom(clz) || scala.Boolean.class.isAssignableFrom(clz)) {
      return 1;
    } else if (Date.class.isAssignableFrom(clz) || java.sql.Date.class.isAssignableFrom(clz)) {
      return 3;
    } else if (Timestamp.class.isAssignableFrom(clz)) {
      return 0;
    } else if (Geometry.class.isAssignableFrom(clz)) {
      return 14;
    }
    return 0;
  }

}
