// Stand-in for GeoTools gt-shapefile's ShapefileDataStoreFactory (gt-shapefile is not on Maven Central).
// Opens or creates a ShapefileDataStore for a "url" parameter naming a .shp file; "charset" is honoured.
package org.geotools.data.shapefile

import java.awt.RenderingHints
import java.net.URL
import java.nio.charset.Charset

import org.geotools.data.DataAccessFactory.Param
import org.geotools.data.{DataStore, DataStoreFactorySpi}

class ShapefileDataStoreFactory extends DataStoreFactorySpi {

  override def createDataStore(params: java.util.Map[String, _]): DataStore = {
    val store = new ShapefileDataStore(params.get(ShapefileDataStoreFactory.URLP.key).asInstanceOf[URL])
    params.get(ShapefileDataStoreFactory.DBFCHARSET.key) match {
      case charset: Charset => store.setCharset(charset)
      case charset: String => store.setCharset(Charset.forName(charset))
      case _ =>
    }
    store
  }

  override def createNewDataStore(params: java.util.Map[String, _]): DataStore = createDataStore(params)

  override def canProcess(params: java.util.Map[String, _]): Boolean = params.get(ShapefileDataStoreFactory.URLP.key) match {
    case url: URL => url.getPath.toLowerCase.endsWith(".shp")
    case _ => false
  }

  override def getDisplayName: String = "Shapefile"

  override def getDescription: String = "ESRI(tm) Shapefiles (*.shp)"

  /**
   * Only url and charset are offered here; GeoTools also lists parameters such as namespace,
   * memory mapping and spatial index creation.
   */
  override def getParametersInfo: Array[Param] = Array(ShapefileDataStoreFactory.URLP, ShapefileDataStoreFactory.DBFCHARSET)

  override def isAvailable: Boolean = true

  override def getImplementationHints: java.util.Map[RenderingHints.Key, _] = java.util.Collections.emptyMap()
}

object ShapefileDataStoreFactory {
  val URLP = new Param("url", classOf[URL], "url to a .shp file", true)
  val DBFCHARSET = new Param("charset", classOf[Charset], "character used to decode strings from the DBF file", false)
}
