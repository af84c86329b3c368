package com.garralin.atlas.algorithm.vector.common.geometry

import com.garralin.atlas.data.vector.common.crs.{GET_CRS_EPSG, GET_CRS_WKT}
import org.opengis.referencing.crs.CoordinateReferenceSystem

/**
 * 几何相关的公共函数
 */
object GeometryFunctions {

  /**
   * A CRS from its text as the data descriptions hold it: an EPSG code ("4490" or "EPSG:4490")
   * or a WKT.
   */
  def parseCRSString(crsString: String): CoordinateReferenceSystem = {
    val code = crsString.trim.toUpperCase.stripPrefix("EPSG:")
    if (code.nonEmpty && code.forall(_.isDigit)) GET_CRS_EPSG(code.toInt)
    else GET_CRS_WKT(crsString)
  }
}
