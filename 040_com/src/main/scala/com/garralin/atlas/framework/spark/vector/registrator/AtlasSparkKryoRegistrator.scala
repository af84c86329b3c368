/*
 * Lets Spark's Kryo serializer carry JTS geometries and GeoTools simple features. A geometry is
 * written as its SRID, a byte length and WKB bytes. A feature is written as its encoded feature
 * type, its id, a value count and each value with its class through Kryo, so geometry values go
 * through the geometry serializer. Two shared maps cache type-to-spec and spec-to-type, so each
 * type is encoded or decoded at most once per JVM. register lets decoding return a known type
 * instance instead of a freshly decoded one.
 */
package com.garralin.atlas.framework.spark.vector.registrator

import java.util.concurrent.ConcurrentHashMap

import com.esotericsoftware.kryo.io.{Input, Output}
import com.esotericsoftware.kryo.{Kryo, Serializer}
import com.garralin.atlas.dataset.vector.common.{AtlasVectorSchema, AtlasVectorSchemas}
import org.apache.spark.serializer.KryoRegistrator
import org.geotools.feature.simple.SimpleFeatureBuilder
import org.locationtech.jts.geom.Geometry
import org.locationtech.jts.io.{WKBReader, WKBWriter}
import org.opengis.feature.simple.{SimpleFeature, SimpleFeatureType}

/**
 * Kryo registrator of the Spark framework (spark.kryo.registrator): simple features travel as their
 * encoded feature type, id and attribute values, geometries as WKB.
 */
class AtlasSparkKryoRegistrator extends KryoRegistrator {
  import AtlasSparkKryoRegistrator._

  override def registerClasses(kryo: Kryo): Unit = {
    kryo.addDefaultSerializer(classOf[SimpleFeature], new SimpleFeatureSerializer)
    kryo.addDefaultSerializer(classOf[Geometry], new GeometrySerializer)
  }
}

object AtlasSparkKryoRegistrator {
  private val encodedTypes = new ConcurrentHashMap[SimpleFeatureType, String]()
  private val decodedTypes = new ConcurrentHashMap[String, SimpleFeatureType]()

  /**
   * Registers the feature type of a schema whose features are about to be serialized.
   */
  def register(atlasVectorSchema: AtlasVectorSchema): Unit = {
    val sft: SimpleFeatureType = atlasVectorSchema
    val encoded = encode(sft)
    // putIfAbsent keeps the first type stored for a spec, so a later decode of that spec yields
    // this instance.
    decodedTypes.putIfAbsent(encoded, sft)
  }

  private def encode(sft: SimpleFeatureType): String =
    encodedTypes.computeIfAbsent(sft, t => AtlasVectorSchemas.encodeSft(t))

  private def decode(encoded: String): SimpleFeatureType =
    decodedTypes.computeIfAbsent(encoded, e => AtlasVectorSchemas.decodeSft(e))

  class GeometrySerializer extends Serializer[Geometry] {
    override def write(kryo: Kryo, output: Output, geometry: Geometry): Unit = {
      // Only the first coordinate decides the dimension: a non-NaN Z gives 3D WKB, otherwise 2D.
      // An empty geometry has no coordinate and is written as 2D.
      val dimension = if (geometry.getCoordinate != null && !java.lang.Double.isNaN(geometry.getCoordinate.getZ)) 3 else 2
      val bytes = new WKBWriter(dimension).write(geometry)
      // WKB from this writer carries no SRID, so the SRID is written beside the bytes and set back
      // on read.
      output.writeInt(geometry.getSRID)
      output.writeInt(bytes.length)
      output.writeBytes(bytes)
    }

    override def read(kryo: Kryo, input: Input, clazz: Class[Geometry]): Geometry = {
      val srid = input.readInt()
      val geometry = new WKBReader().read(input.readBytes(input.readInt()))
      geometry.setSRID(srid)
      geometry
    }
  }

  class SimpleFeatureSerializer extends Serializer[SimpleFeature] {
    override def write(kryo: Kryo, output: Output, feature: SimpleFeature): Unit = {
      output.writeString(encode(feature.getFeatureType))
      output.writeString(feature.getID)
      val values = feature.getAttributes
      output.writeInt(values.size())
      values.forEach(value => kryo.writeClassAndObject(output, value))
    }

    override def read(kryo: Kryo, input: Input, clazz: Class[SimpleFeature]): SimpleFeature = {
      val sft = decode(input.readString())
      val id = input.readString()
      // Values are read back in written order, up to the written count, and rebuilt against the
      // decoded type under the original id.
      val values = (0 until input.readInt()).map(_ => kryo.readClassAndObject(input)).toArray
      SimpleFeatureBuilder.build(sft, values, id)
    }
  }
}
