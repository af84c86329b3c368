/*
 * Creates a new shapefile at the given path and appends copies of SimpleFeatures to it. The
 * companion apply builds the writer and calls init, which creates the data store, schema, forced
 * CRS and an append writer. Then write copies each feature's attributes and user data into a new
 * record. Finally close releases the writer and store, then passes the path and charset name to
 * ShapeFileHandler.cpgwriter. Calling write or close before init throws, because both fields start
 * as null.
 */
package com.garralin.atlas.test.data.shapefile

import java.io.File
import java.nio.charset.Charset

import org.geotools.data.FeatureWriter
import org.geotools.data.shapefile.{ShapefileDataStore, ShapefileDataStoreFactory}
import org.opengis.feature.simple.{SimpleFeature, SimpleFeatureType}
import org.opengis.referencing.crs.CoordinateReferenceSystem

import scala.collection.JavaConverters._
import scala.collection.mutable

class ShapeFileWriter(path: String, featureType: SimpleFeatureType, characterString: String, crs: CoordinateReferenceSystem) extends AutoCloseable{

  private var ds: ShapefileDataStore = _
  private var featureWriter: FeatureWriter[SimpleFeatureType, SimpleFeature] = _

  def init()={
    val file = new File(path)
    val dataStoreFactory = new ShapefileDataStoreFactory
    val param = mutable.HashMap[String, java.io.Serializable]()
    param.put("url", file.toURI.toURL)
    param.put("create spatial index", true)
    // The factory returns a general data store, so the cast is needed to reach setCharset and
    // forceSchemaCRS.
    ds = dataStoreFactory.createNewDataStore(param.asJava).asInstanceOf[ShapefileDataStore]
    ds.setCharset(Charset.forName(characterString))
    ds.createSchema(featureType)
    // This runs after createSchema so the given CRS overrides the one recorded from the feature
    // type.
    ds.forceSchemaCRS(crs)
    val typeName = ds.getTypeNames().head
    featureWriter = ds.getFeatureWriterAppend(typeName, null)
  }

  def write(sf:SimpleFeature)={
    // next on an append writer yields a blank feature, which write then stores.
    val toWrite = featureWriter.next()
    toWrite.setAttributes(sf.getAttributes)
    toWrite.getUserData.putAll(sf.getUserData)
    featureWriter.write()
  }

  override def close(): Unit = {
    System.out.println("Write Shapefile successfully")
    featureWriter.close()
    ds.dispose()

    // This runs after dispose, once the store's files are released.
    ShapeFileHandler.cpgwriter(path, characterString)
  }
}

object ShapeFileWriter{
  def apply(path: String, featureType: SimpleFeatureType, characterString: String, crs: CoordinateReferenceSystem): ShapeFileWriter ={
    val shapeFileWriter = new ShapeFileWriter(path, featureType, characterString, crs)
    shapeFileWriter.init()
    shapeFileWriter
  }
}
