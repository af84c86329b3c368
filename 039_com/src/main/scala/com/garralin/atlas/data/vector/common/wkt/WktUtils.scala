/*
 * Converts JTS geometries to and from WKT text, as strings or through byte streams, using a writer
 * and a reader held in AtlasThreadSafeObj caches. The stream methods wrap the stream with the
 * platform default charset and leave it open.
 */
package com.garralin.atlas.data.vector.common.wkt

import java.io.{InputStream, InputStreamReader, OutputStream, OutputStreamWriter}

import com.garralin.atlas.common.cache.AtlasThreadSafeObj
import org.geotools.geometry.jts.{WKTReader2, WKTWriter2}
import org.locationtech.jts.geom.Geometry

object WktUtils {
  private val wktWriterCache = new AtlasThreadSafeObj[WKTWriter2]()
  private val wktReaderCache = new AtlasThreadSafeObj[WKTReader2]()

  def getWktWriter = wktWriterCache.getOrElseUpdate(new WKTWriter2())
  def getWktReader = wktReaderCache.getOrElseUpdate(new WKTReader2())

  def write(geometry: Geometry, outputStream: OutputStream): Unit = {
    val writer = new OutputStreamWriter(outputStream)
    getWktWriter.write(geometry, writer)
    // Flushing pushes the buffered characters into outputStream, because the wrapping writer is
    // never closed.
    writer.flush()
  }

  def write(geometry: Geometry): String = {
    getWktWriter.write(geometry)
  }

  def read(inputStream: InputStream): Geometry = {
    val reader = new InputStreamReader(inputStream)
    getWktReader.read(reader)
  }

  def read(wkt: String): Geometry = {
    getWktReader.read(wkt)
  }
}
