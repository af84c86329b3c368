/*
 * Turns an AtlasVectorSchema into a Parquet MessageType and, when geometry attributes exist, the
 * GeoParquet "geo" file metadata describing them. transform is the entry point: it picks a bbox
 * column name for each geometry, builds per-column metadata with a PROJJSON CRS when an SRID is
 * found, then calls schema. schema keeps attribute order, expands each geometry into a WKB binary
 * column followed by a bbox group, and maps every other attribute through Binding. The bboxNameMap
 * built in transform must reach schema, because geoSchema looks every geometry name up in it.
 */
package com.garralin.data.vector.parquet.common.io

import org.apache.parquet.schema.{LogicalTypeAnnotation, MessageType, PrimitiveType, Type, Types}
import org.json4s.{JNothing, JValue}
import org.opengis.feature.`type`.{AttributeDescriptor, GeometryDescriptor}
import org.opengis.referencing.crs.CoordinateReferenceSystem
import com.garralin.atlas.common.utils.StringUtils
import com.garralin.atlas.data.vector.common.crs.FIND_SRID
import com.garralin.atlas.data.vector.common.feature.sft.ObjectType
import com.garralin.atlas.data.vector.common.feature.sft.ObjectType.ObjectType
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import com.garralin.data.vector.parquet.common.crs.ProjJsonUtils

import java.util
import scala.collection.JavaConverters._

/**
 * Per-column GeoParquet entry; transform leaves geometry_types and bbox as empty arrays, and they
 * are vars so they can be reassigned after construction.
 */
case class GeoColumnMetadata(encoding:String,
                             var geometry_types:Array[String],
                             crs:JValue,
                             orientation:String,
                             var bbox:Array[Double],
                             covering:Map[String,Map[String,Array[String]]])
//primary_column: The name of the “primary” geometry column. For example, in a GeoParquet file
//with columns named “geometry” and “polygon”, if the primary column is “polygon”
//columns: Metadata about geometry columns
case class GeoFileMetadata(version:String,
                           primary_column:String,
                           columns:Map[String,GeoColumnMetadata])

/**
 * metadata defaults to a fresh mutable HashMap per instance, so the "geo" entry put by transform
 * lands only in that instance; bboxNameMap stays empty when the schema has no geometry.
 */
case class SimpleFeatureParquetSchema(avs: AtlasVectorSchema,
                                      schema: MessageType,
                                      metadata: java.util.Map[String, Object] = new util.HashMap[String, Object](),
                                      bboxNameMap:Map[String,String] = Map[String,String]())

object SimpleFeatureParquetSchema {
  val GeometryColumnXmin = "xmin"
  val GeometryColumnYmin = "ymin"
  val GeometryColumnXmax = "xmax"
  val GeometryColumnYmax = "ymax"
  val GeometryEnvelope :String= "envelope"
  val GeometryWKB :String = "WKB"

  val GEO_PARQUET_KEY = "geo"
  val BBOX_SUFFIX = "_bbox"
  val DEFAULT_GEO_PARQUET_VERSION = "1.1.0"

  /**
   * Each bound maps to a path of group name then child name, e.g. "geom_bbox" gives xmin ->
   * ["geom_bbox","xmin"], matching the child names geoSchema gives the bbox group.
   */
  private def getCovering(bboxFieldName:String):Map[String,Map[String,Array[String]]]= {
    Map("bbox" -> Map(
      GeometryColumnXmin -> Array[String](bboxFieldName,GeometryColumnXmin),
      GeometryColumnYmin -> Array[String](bboxFieldName,GeometryColumnYmin),
      GeometryColumnXmax -> Array[String](bboxFieldName,GeometryColumnXmax),
      GeometryColumnYmax -> Array[String](bboxFieldName,GeometryColumnYmax)
    ))
  }

  def transform(avs: AtlasVectorSchema): SimpleFeatureParquetSchema = {

    val ads = avs.getAttributeDescriptors.asScala
    val aFieldNames = ads.map(_.getLocalName)
    val geoads = ads.filter(a => a.isInstanceOf[GeometryDescriptor])
    // Without geometry no bbox columns are added and no "geo" metadata is written.
    if (geoads.isEmpty) {
      SimpleFeatureParquetSchema(avs, schema(avs, Map[String,String]()))
    } else {
      val bboxNameMap = geoads.map(gad=>{
        // The candidate is the geometry name plus "_bbox", passed with every attribute name so the
        // bbox group's name is chosen against the existing fields.
        val bboxName = StringUtils.getUniqueStringFromSeq(gad.getLocalName + BBOX_SUFFIX,aFieldNames)
        (gad.getLocalName-> bboxName)
      }).toMap

      val columns = bboxNameMap.map(geoinfo=>{
        val coordRef: CoordinateReferenceSystem = avs.getDescriptor(geoinfo._1).asInstanceOf[GeometryDescriptor].getCoordinateReferenceSystem
        val srid = FIND_SRID(coordRef)
        var projJson:JValue = JNothing
        // An SRID of -1 leaves crs as JNothing, so the column carries no PROJJSON.
        if(srid != -1)
          projJson = ProjJsonUtils.getProjJson(srid.toString)

        (geoinfo._1 -> GeoColumnMetadata(
          GeometryWKB,
          Array[String](),
          projJson,
          "counterclockwise",
          Array[Double](),
          getCovering(geoinfo._2)
        ))
      })

      // The primary column is the default geometry descriptor's name, which is expected to be one
      // of the keys in columns.
      val geoFileMetadata = GeoFileMetadata(DEFAULT_GEO_PARQUET_VERSION,avs.getGeometryDescriptor.getName.getLocalPart,columns)

      val sfp = SimpleFeatureParquetSchema(avs, schema(avs, bboxNameMap), bboxNameMap=bboxNameMap)
      // Added after construction because the map is created by the case class default.
      sfp.metadata.put(GEO_PARQUET_KEY,geoFileMetadata)
      sfp
    }
  }

  /**
   * Every geometry yields two fields, the WKB column then its bbox group; a geometry name missing
   * from bboxNameMap makes geoSchema throw NoSuchElementException.
   */
  def schema(avs: AtlasVectorSchema, bboxNameMap:Map[String,String]): MessageType = {
    val ads = avs.getAttributeDescriptors.asScala
    val seq = ads.flatMap(value=>{
      if(value.isInstanceOf[GeometryDescriptor])
        geoSchema(value.getLocalName,bboxNameMap)
      else
        Array(schema(value))
    })
    new MessageType(avs.getDataName.localName, seq.asJava)
  }

  private def schema(descriptor: AttributeDescriptor): Type = {
    // The head of the selected types is the container kind: for LIST, index 1 is the element type;
    // for MAP, index 1 is the key and index 2 the value.
    val bindings = ObjectType.selectType(descriptor)

    val builder = bindings.head match {
      case ObjectType.LIST => Binding(bindings(1)).list()
      case ObjectType.MAP => Binding(bindings(1)).key(bindings(2))
      case b => Binding(b).primitive()
    }

    builder.named(descriptor.getLocalName)
  }

  private def geoSchema(geoName: String, bboxNameMap:Map[String,String]):Array[Type] = {
    // Optional binary column that holds the geometry as WKB.
    val geoType = Types.primitive(PrimitiveType.PrimitiveTypeName.BINARY,Type.Repetition.OPTIONAL).named(geoName)

    val bboxName = bboxNameMap(geoName)
    // The group is optional but its four doubles are required, so a row has either no bbox or all
    // four bounds.
    val bboxType = Types.buildGroup(Type.Repetition.OPTIONAL)
      .required(PrimitiveType.PrimitiveTypeName.DOUBLE).named("xmin")
      .required(PrimitiveType.PrimitiveTypeName.DOUBLE).named("ymin")
      .required(PrimitiveType.PrimitiveTypeName.DOUBLE).named("xmax")
      .required(PrimitiveType.PrimitiveTypeName.DOUBLE).named("ymax")
      .named(bboxName)

    Array(geoType,bboxType)
  }


  class Binding(private val name: PrimitiveType.PrimitiveTypeName,
               as: Option[LogicalTypeAnnotation] = None,
               length: Option[Int] = None) {

    def primitive(): Types.Builder[_, _ <: Type] = opts(Types.primitive(name, Type.Repetition.OPTIONAL))

    def list(): Types.Builder[_, _ <: Type] = opts(Types.optionalList().optionalElement(name))

    def key(value:ObjectType): Types.Builder[_, _ <: Type] = {
      val key = opts(Types.optionalMap().key(name))
      val values = Binding(value)
      // The key builder gets this binding's options, then the value builder gets those of the
      // value's own binding.
      values.opts(key.optionalValue(values.name))
    }

    /**
     * Applies the fixed length and the logical annotation when set and returns the same builder
     * for chaining.
     */
    private def opts[T <: Types.BasePrimitiveBuilder[_ <: Type, _]](b: T): T = {
      length.foreach(b.length)
      as.foreach(b.as)
      b
    }
  }

  object Binding {
    def apply(binding: ObjectType): Binding =
      // An ObjectType without an entry fails with NotImplementedError when the schema is built.
      bindings.getOrElse(binding, throw new NotImplementedError(s"No mapping defined for type $binding"))
    /**
     * DATE is stored as INT64 timestamp millis not adjusted to UTC, BIGDECIMAL as plain DOUBLE,
     * and UUID as a 16-byte fixed-length array.
     */
    private val bindings = Map[ObjectType.Value, Binding](
      // timestamp-millis
      ObjectType.DATE      -> new Binding(PrimitiveType.PrimitiveTypeName.INT64,
        Some(LogicalTypeAnnotation.timestampType(false,
          LogicalTypeAnnotation.TimeUnit.MILLIS))),
      ObjectType.STRING    -> new Binding(PrimitiveType.PrimitiveTypeName.BINARY,
        Some(LogicalTypeAnnotation.stringType())),
      ObjectType.INT       -> new Binding(PrimitiveType.PrimitiveTypeName.INT32),
      ObjectType.SHORT       -> new Binding(PrimitiveType.PrimitiveTypeName.INT32,
        Some(LogicalTypeAnnotation.intType(16, true))),
      ObjectType.DOUBLE    -> new Binding(PrimitiveType.PrimitiveTypeName.DOUBLE),
      ObjectType.BIGDECIMAL    -> new Binding(PrimitiveType.PrimitiveTypeName.DOUBLE),
      ObjectType.LONG      -> new Binding(PrimitiveType.PrimitiveTypeName.INT64),
      ObjectType.FLOAT     -> new Binding(PrimitiveType.PrimitiveTypeName.FLOAT),
      ObjectType.BOOLEAN   -> new Binding(PrimitiveType.PrimitiveTypeName.BOOLEAN),
      ObjectType.BYTES     -> new Binding(PrimitiveType.PrimitiveTypeName.BINARY),
      ObjectType.UUID      -> new Binding(PrimitiveType.PrimitiveTypeName.FIXED_LEN_BYTE_ARRAY, None, Some(16))
    )
  }
}
