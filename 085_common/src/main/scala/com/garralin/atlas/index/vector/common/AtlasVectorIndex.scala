/*
 * Holds the metadata of a vector index and a base class that exposes it. The metadata is a
 * mutable, serializable record: a split flag, an optional spatial partitioner, a buffer size, and
 * oidFieldMap, which maps the key constants below to a pair of a table position and field names.
 * Getters return None when the map is null or the key is absent. Setters create the map if it is
 * null, otherwise add or replace their key.
 */
package com.garralin.atlas.index.vector.common

import com.garralin.atlas.index.common.AtlasIndex
import com.garralin.atlas.index.vector.common.partition.partitioner.SpatialVectorPartitioner

object AtlasVectorIndex extends Serializable {
  /**
   * Key strings into oidFieldMap.
   */
  val RAW_OID = "rawOid"
  val UNION_OID = "unionField"
  val DUPLICATE_OID = "duplicateField"
  val INDEX_FIELD = "indexField"
}

/**
 * @param oidFieldMap  (表的序号， 字段名称)
 */
case class AtlasVectorIndexMetadata(var isSplit: Boolean,
                                    var oidFieldMap: Map[String, (Int, Array[String])],
                                    var partitioner: SpatialVectorPartitioner = null,
                                    var bufferSizeMeter: Double = -1) extends Serializable {
  /**
   * Callers cannot tell a null map from a missing key here.
   */
  def getUnionOid(): Option[(Int, Array[String])] = {
    if (oidFieldMap != null) {
      oidFieldMap.get(AtlasVectorIndex.UNION_OID)
    } else
      None
  }

  def getDuplicateOid(): Option[(Int, Array[String])] = {
    if (oidFieldMap != null) {
      oidFieldMap.get(AtlasVectorIndex.DUPLICATE_OID)
    } else
      None
  }

  def getRawOid(): Option[(Int, Array[String])] = {
    if (oidFieldMap != null) {
      oidFieldMap.get(AtlasVectorIndex.RAW_OID)
    } else
      None
  }

  def setRawOid(oidFields: Array[String]): Unit = {
    if (oidFieldMap != null)
      // Adding a one-entry map replaces any earlier RAW_OID entry, and the table position is
      // always -1. For example, setRawOid(Array("id")) stores "rawOid" -> (-1, Array("id")).
      oidFieldMap = oidFieldMap ++ Map[String, (Int, Array[String])](AtlasVectorIndex.RAW_OID -> (-1, oidFields))
    else
      oidFieldMap = Map[String, (Int, Array[String])](AtlasVectorIndex.RAW_OID -> (-1, oidFields))
  }

  def getIndexField(): Option[Array[String]] = {
    if (oidFieldMap != null) {
      // Only the field names are returned; the table position is dropped.
      oidFieldMap.get(AtlasVectorIndex.INDEX_FIELD).map(t=>t._2)
    } else
      None
  }

  def setIndexField(indexField: Array[String]): Unit = {
    if (oidFieldMap != null)
      oidFieldMap = oidFieldMap ++ Map[String, (Int, Array[String])](AtlasVectorIndex.INDEX_FIELD -> (-1, indexField))
    else
      oidFieldMap = Map[String, (Int, Array[String])](AtlasVectorIndex.INDEX_FIELD -> (-1, indexField))
  }
}

/**
 * getIndexMetadata returns the instance passed in, so later setter calls on it are seen through
 * this index.
 */
abstract class AtlasVectorIndex[Q, R](indexMetadata: AtlasVectorIndexMetadata)
  extends AtlasIndex[Q, R] {
  def getIndexMetadata(): AtlasVectorIndexMetadata = indexMetadata
}
