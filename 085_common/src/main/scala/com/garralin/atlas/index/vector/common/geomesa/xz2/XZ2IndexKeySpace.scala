/*
 * Turns a feature into a row key (optional shard byte, XZ2 curve value of its geometry's envelope,
 * UTF-8 id) and a query envelope into curve ranges. The type's CRS is read once at construction:
 * its encode boundary sets the curve's x and y extents, and its EPSG code keys the curve. Keys and
 * scan ranges share one sfc, so they use the same grid.
 */
package com.garralin.atlas.index.vector.common.geomesa.xz2

import java.nio.charset.StandardCharsets

import com.garralin.atlas.common.error.NotFoundException
import com.garralin.atlas.data.vector.common.crs.{CrsUtils, FIND_SRID}
import com.garralin.atlas.data.vector.common.feature.sft.RichSimpleFeatureType
import com.garralin.atlas.index.common.geomesa.utils.ByteArrays
import com.garralin.atlas.index.vector.common.geomesa.IndexKeySpace
import com.garralin.atlas.index.vector.common.geomesa.api.ShardStrategy
import org.locationtech.jts.geom.{Envelope, Geometry}
import org.locationtech.sfcurve.IndexRange
import org.opengis.feature.simple.{SimpleFeature, SimpleFeatureType}

class XZ2IndexKeySpace(val sft:SimpleFeatureType,
                       xzPrecision: Short,
                       val sharding: ShardStrategy) extends IndexKeySpace{
  val crsBoundary = CrsUtils.getEncodeBoundary(sft.getCRS)
  val epsgCode = FIND_SRID(sft.getCRS)
  // Runs during construction, so a CRS whose EPSG lookup gives 0 or below fails with
  // NotFoundException before the curve is built.
  mustFoundEpsg(epsgCode)

  val sfc = XZ2SFC(
    XZ2SFC.Xz2SfcKey(xzPrecision,FIND_SRID(sft.getCRS)),
    (crsBoundary.getMinX,crsBoundary.getMaxX),
    (crsBoundary.getMinY,crsBoundary.getMaxY))

  /**
   * get key with shard prefix + xz2 index of the feature geometry envelope + feature id
   */
  override def getIndexKey(feature:SimpleFeature):Array[Byte] = {
    val geom = feature.getDefaultGeometry.asInstanceOf[Geometry]
    val envelope = geom.getEnvelopeInternal
    val xz = sfc.index(envelope.getMinX,envelope.getMinY,envelope.getMaxX,envelope.getMaxY)
    val shard = sharding(feature.getID)
    val featureId = feature.getID.getBytes(StandardCharsets.UTF_8)

    // With a shard, byte 0 is the shard, bytes 1-8 the curve value and the id follows; e.g. id
    // "abc" gives 12 bytes, or 11 with no shard.
    val bytes = Array.ofDim[Byte](shard.length + 8 + featureId.length)
    if (shard.isEmpty) {
      ByteArrays.writeLong(xz, bytes, 0)
      System.arraycopy(featureId, 0, bytes, 8, featureId.length)
    } else {
      bytes(0) = shard.head
      ByteArrays.writeLong(xz, bytes, 1)
      System.arraycopy(featureId, 0, bytes, 9, featureId.length)
    }

    bytes
  }

  /**
   * get index key's scan range
   */
  override def getRanges(envelope:Envelope, perPartitionNum:Option[Int]):Seq[IndexRange] = {
    val (xMin, xMax, yMin, yMax) = sfc.getBounds
    // Clips the query to the curve's extent; with no overlap the result is a null envelope and no
    // ranges are scanned.
    val nEnv = envelope.intersection(
      new Envelope(xMin, xMax, yMin, yMax))
    if(nEnv.isNull)
      Seq.empty[IndexRange]
    else
      sfc.ranges(nEnv.getMinX, nEnv.getMinY, nEnv.getMaxX, nEnv.getMaxY, perPartitionNum)
  }

  /**
   * The first shard is dropped, so n shard prefixes give n-1 split points.
   */
  override def getSplits:Seq[Array[Byte]] = sharding.shards.drop(1)

  def mustFoundEpsg(epsgCode:Int):Unit = {
    if(epsgCode<=0){
      val msg = s"无法找到epsg代码!"
      throw NotFoundException(msg)
    }
  }
}
