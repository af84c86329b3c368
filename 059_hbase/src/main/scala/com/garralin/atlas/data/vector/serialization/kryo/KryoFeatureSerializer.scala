/*
 * Wraps GeoMesa's Kryo feature serializer for one feature type. Only the type travels when the
 * wrapper is serialized, and the inner serializer is rebuilt lazily on first use.
 */
package com.garralin.atlas.data.vector.serialization.kryo

import org.opengis.feature.simple.{SimpleFeature, SimpleFeatureType}

/**
 * 要素的kryo序列化(GeoMesa的kryo要素编码, 含要素id)
 */
class KryoFeatureSerializer(val sft: SimpleFeatureType) extends Serializable {

  @transient private lazy val serializer =
    org.locationtech.geomesa.features.kryo.KryoFeatureSerializer(sft)

  def serialize(feature: SimpleFeature): Array[Byte] = serializer.serialize(feature)

  def deserialize(bytes: Array[Byte]): SimpleFeature = serializer.deserialize(bytes)
}

object KryoFeatureSerializer {
  def apply(sft: SimpleFeatureType): KryoFeatureSerializer = new KryoFeatureSerializer(sft)
}
