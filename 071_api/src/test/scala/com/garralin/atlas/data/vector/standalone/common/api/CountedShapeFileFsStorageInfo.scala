/*
 * A test storage info that only accepts storage paths containing "counted" and otherwise defers to
 * the parent's check. Connecting and closing are replaced by increments of two JVM-wide counters,
 * so a test can compare the number of connections with the number of closes.
 */
package com.garralin.atlas.data.vector.standalone.common.api

import java.util.concurrent.atomic.AtomicInteger

import com.garralin.atlas.data.common.storage.AtlasStorageInfo
import com.garralin.atlas.data.vector.shapefile.fs.ShapeFileFsStorageInfo

// local shapefiles in a folder whose path holds "counted", counting connections and closes
class CountedShapeFileFsStorageInfo extends ShapeFileFsStorageInfo {

  override def _canProcess(params: Map[String, String]): Boolean =
    params.get(AtlasStorageInfo.STORAGE_PATH).exists(_.contains("counted")) && super._canProcess(params)

  override def _connection(): Unit = CountedShapeFileFsStorageInfo.connected.incrementAndGet()

  override def close(): Unit = CountedShapeFileFsStorageInfo.closed.incrementAndGet()
}

object CountedShapeFileFsStorageInfo {
  val connected = new AtomicInteger()
  /**
   * The counters are never reset, so counts add up across every test in the JVM that uses a
   * "counted" path.
   */
  val closed = new AtomicInteger()
}
