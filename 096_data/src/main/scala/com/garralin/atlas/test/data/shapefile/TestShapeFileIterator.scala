/*
 * A JUnit4 fixture that, before each test, reads two building shapefiles into sfc1 and sfc2
 * through ShapeFileHandler.readShapefile. It also holds a JTS WKTReader for parsing geometry text.
 */
package com.garralin.atlas.test.data.shapefile

import org.geotools.data.simple.SimpleFeatureCollection
import org.junit.runner.RunWith
import org.junit.runners.JUnit4

@RunWith(classOf[JUnit4])
class TestShapeFileIterator{

  import org.junit.Before

  var sfc1:SimpleFeatureCollection = _
  var sfc2:SimpleFeatureCollection = _
  var shpDirURL:java.net.URL = _
  val wktReader = new org.locationtech.jts.io.WKTReader

  @Before
  def init():Unit = {
    // These are absolute Windows paths, so they resolve only where that directory exists; nothing
    // here is looked up on the classpath.
    val shapePath1 = "D:\\Codebase\\java\\atlas-gis-toolkit\\build\\Vector-Algorithm-Test\\resources\\shp\\gis_osm_buildings_a_free_1\\gis_osm_buildings_a_free_1.shp"
    val shapePath2 = "D:\\Codebase\\java\\atlas-gis-toolkit\\build\\Vector-Algorithm-Test\\resources\\shp\\gis_osm_buildings_a_free_2\\gis_osm_buildings_a_free_2.shp"

    sfc1 = ShapeFileHandler.readShapefile(shapePath1)
    sfc2 = ShapeFileHandler.readShapefile(shapePath2)
  }
}
