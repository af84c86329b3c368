/*
 * Converts JTS geometries to WKB and back, optionally adding user data after the geometry bytes.
 * That trailer is a boolean flag, followed by a JMapSerialization map when the flag is true.
 * Writers and readers come from AtlasThreadSafeObj caches. Readers must pass the same withUserData
 * as the writer, because nothing in the bytes marks whether a trailer exists.
 */
package com.garralin.atlas.data.vector.common.wkb

import java.io.{ByteArrayInputStream, ByteArrayOutputStream, DataInputStream, DataOutputStream, InputStream, OutputStream}
import java.util

import com.garralin.atlas.common.serialization.JMapSerialization
import org.locationtech.jts.io.{InputStreamInStream, OutputStreamOutStream, WKBReader, WKBWriter}
import com.garralin.atlas.common.cache.AtlasThreadSafeObj
import com.garralin.atlas.common.error.NotSupportException
import org.locationtech.jts.geom.Geometry

object WkbUtils {
  /**
   * Each cache builds its object on the first request through getOrElseUpdate and returns it from
   * the cache after that.
   */
  private val wkbWriterCache = new AtlasThreadSafeObj[WKBWriter]
  private val wkbReaderCache = new AtlasThreadSafeObj[WKBReader]

  def getWkbWriter: WKBWriter = {
    wkbWriterCache.getOrElseUpdate(new WKBWriter)
  }

  def getWkbReader: WKBReader = {
    wkbReaderCache.getOrElseUpdate(new WKBReader)
  }

  def write(geometry: Geometry, outputStream: OutputStream, withUserData: Boolean): Unit = {
    getWkbWriter.write(geometry, new OutputStreamOutStream(outputStream))
    if (withUserData) {
      val dos = new DataOutputStream(outputStream)
      // A null or empty map both write false, so a reader leaves the user data unset.
      if (geometry.getUserData == null) {
        dos.writeBoolean(false)
      } else {
        //暂时只支持util.Map类型的userdata  其他类型的userdata序列化反序列化改这里
        val map: util.Map[String, Object] = if (geometry.getUserData.isInstanceOf[util.Map[String, Object]]) {
          geometry.getUserData.asInstanceOf[util.Map[String, Object]]
        } else {
          // By the time this is thrown, the WKB bytes have already been written to the stream.
          throw NotSupportException(s"不支持的userdata类型:${geometry.getUserData.getClass.getSimpleName}")
        }
        if (map.isEmpty) {
          dos.writeBoolean(false)
        } else {
          dos.writeBoolean(true)
          JMapSerialization.serialize(new DataOutputStream(outputStream), map)
        }
      }
    }
  }

  def write(geometry: Geometry, withUserData: Boolean): Array[Byte] = {
    val geometryBytes = getWkbWriter.write(geometry)
    if (withUserData) {
      val baos = new ByteArrayOutputStream
      val daos = new DataOutputStream(baos)
      if (geometry.getUserData == null) {
        daos.writeBoolean(false)
      } else {
        //暂时只支持util.Map类型的userdata  其他类型的userdata序列化反序列化改这里
        val map: util.Map[String, Object] = if (geometry.getUserData.isInstanceOf[util.Map[String, Object]]) {
          geometry.getUserData.asInstanceOf[util.Map[String, Object]]
        } else {
          throw NotSupportException(s"不支持的userdata类型:${geometry.getUserData.getClass.getSimpleName}")
        }
        if (map.isEmpty) {
          daos.writeBoolean(false)
        } else {
          daos.writeBoolean(true)
          JMapSerialization.serialize(daos, map)
        }
      }
      // The trailer is appended directly after the WKB bytes, with no length prefix.
      geometryBytes ++ baos.toByteArray
    }else geometryBytes
  }

  def read(inputStream: InputStream, withUserData: Boolean): Geometry = {
    // The WKB is read straight from the stream, leaving the stream positioned at the user-data
    // trailer.
    val geometry = getWkbReader.read(new InputStreamInStream(inputStream))
    if (withUserData) {
      val dis = new DataInputStream(inputStream)
      if (dis.readBoolean()) {
        val userMap = JMapSerialization.deserialize(dis)
        geometry.setUserData(userMap)
      }
    }
    geometry
  }

  def read(bytes: Array[Byte], withUserData: Boolean): Geometry = {
    val dis=new DataInputStream(new ByteArrayInputStream(bytes))
    read(dis, withUserData)
  }

}
