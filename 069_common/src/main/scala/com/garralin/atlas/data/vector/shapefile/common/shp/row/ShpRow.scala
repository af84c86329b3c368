/*
 * Holds one immutable row that pairs an integer id with a JTS Geometry.
 */
package com.garralin.atlas.data.vector.shapefile.common.shp.row

import org.locationtech.jts.geom.Geometry

case class ShpRow(fid: Int, geometry: Geometry)
