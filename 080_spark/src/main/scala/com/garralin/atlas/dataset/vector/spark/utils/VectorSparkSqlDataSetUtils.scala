/*
 * Converts vector data sets between a feature form (an RDD of SimpleFeature plus an
 * AtlasVectorSchema) and a Spark SQL form (a DataFrame of Row). The schema travels as Spark field
 * metadata. The default-geometry flag, field length, CRS WKT and descriptor user data go into each
 * StructField's metadata, and getAtlasSchema reads them back to rebuild descriptors. Row and
 * feature values are mapped by position through per-field converters that are built once per
 * partition. The schema is shipped to executors as an encoded string and decoded there.
 */
package com.garralin.atlas.dataset.vector.spark.utils

import java.util

import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.common.utils.UUIDUtils
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.vector.common.crs.{GET_CRS_EPSG, GET_CRS_WKT, RichCRS}
import com.garralin.atlas.data.vector.common.feature.sf.SimpleFeatureBuilderUtils
import com.garralin.atlas.data.vector.common.feature.sft.{RichSimpleFeatureType, SimpleFeatureTypeUtils}
import com.garralin.atlas.dataset.vector.common.{AtlasVectorSchema, AtlasVectorSchemaUtils, AtlasVectorSchemas}
import com.garralin.atlas.dataset.vector.spark.{VectorSparkDataSet, VectorSparkSqlDataSet}
import com.garralin.atlas.data.vector.common.feature.sft._
import com.garralin.atlas.framework.spark.common.SparkRuntime
import com.garralin.atlas.framework.sparksql.common.{AttributeConverter, ConvertUtils, SqlTypeUtils}
import org.apache.commons.lang3.StringUtils
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.catalyst.expressions.GenericRowWithSchema
import org.apache.spark.sql.types._
import org.apache.spark.sql.{DataFrame, Dataset, Row}
import org.geotools.feature.FeatureTypes
import org.geotools.filter.text.ecql.ECQL
import org.locationtech.jts.geom.{Envelope, Geometry}
import org.opengis.feature.simple.{SimpleFeature, SimpleFeatureType}
import org.opengis.feature.`type`.{AttributeDescriptor, GeometryDescriptor}
import org.opengis.filter.Filter
import org.opengis.referencing.crs.CoordinateReferenceSystem

import scala.collection.JavaConverters._
import scala.collection.mutable.ArrayBuffer

object VectorSparkSqlDataSetUtils extends LazyLogging{

  val FieldLength = "attribute.fieldLength"
  val Default = "default"

  /**
   * Finds the default geometry column by the "default" metadata flag and returns its name if there
   * is one. The first matching field wins. A flag text other than true or false makes toBoolean
   * throw.
   */
  implicit class RichStructType(structType: StructType) {
    def getGeomField:Option[String] = {
      structType.find(s=>{
        s.metadata.contains(Default) && s.metadata.getString(Default).toBoolean
      }).map(_.name)
    }
  }

  //sparksql 转 矢量
  def toVectorSparkDataSet(vsSqlDs:VectorSparkSqlDataSet[Envelope, String, Row])
  :VectorSparkDataSet[Envelope, String, SimpleFeature] ={
    // Rebuilds the feature schema from the DataFrame's field metadata, converts every row into a
    // feature, and keeps the spatial index object.
    val df = vsSqlDs.getAtlasData.asInstanceOf[DataFrame]
    val structType = df.schema

    val atlasSchema = getAtlasSchema(vsSqlDs.dataName,structType)
    val context = getContext(vsSqlDs.dataFrame,atlasSchema)
    val vsDs = new VectorSparkDataSet[Envelope, String, SimpleFeature](vsSqlDs.getAtlasIndex,atlasSchema,context)

    // The statistic metadata is copied into a new map, so later changes to either data set's map
    // do not reach the other.
    val staticMetadata = new util.HashMap[String,Filter]()
    staticMetadata.putAll(vsSqlDs.getStatisticMetadata)
    vsDs.setStaticMetadata(staticMetadata)

    vsDs
  }

  //矢量 转 sparksql
  def toVectorSparkSqlDataSet(vsDs:VectorSparkDataSet[Envelope, String, SimpleFeature])
  :VectorSparkSqlDataSet[Envelope, String, Row]={
    // Derives the Spark schema from the feature schema and then converts each feature to a Row by
    // attribute position.
    val rdd = vsDs.getAtlasData.asInstanceOf[RDD[SimpleFeature]]
    val structType = getStructType(vsDs.getAtlasSchema.asInstanceOf[AtlasVectorSchema])
    val df = getDataSet(rdd,vsDs.getAtlasSchema.asInstanceOf[AtlasVectorSchema],structType)
    val vsSqlDs = new VectorSparkSqlDataSet[Envelope, String, Row](vsDs.getAtlasIndex,
      vsDs.getAtlasSchema.getDataName,df)

    val staticMetadata = new util.HashMap[String,Filter]()
    staticMetadata.putAll(vsDs.getStatisticMetadata)
    vsSqlDs.setStaticMetadata(staticMetadata)

    vsSqlDs
  }

  //为sparksql 元数据中的图形字段添加默认图形标识和坐标系信息
  def addGeoMetadata(schema: StructType,geoIndex: Int, srid: Int): StructType = {
    // The field array is cloned so the caller's schema is left unchanged. A geoIndex outside the
    // field range throws.
    val structFields = schema.fields.clone()
    val geoFields = structFields(geoIndex)
    val geoMetadata = new MetadataBuilder()
      .withMetadata(geoFields.metadata)
      .putString(Default, true.toString)
      .putString(spatialOpt.CRS_WKT, RichCRS(GET_CRS_EPSG(srid)).toLineWKT)
      .build()
    // The geometry field keeps its nullability and existing metadata, but the default flag and
    // CRS WKT are overwritten.
    structFields(geoIndex) = StructField(geoFields.name, geoFields.dataType, geoFields.nullable, geoMetadata)
    StructType(structFields)
  }

  def getStructType(avs: AtlasVectorSchema): StructType = {
    // Builds one StructField per attribute, in attribute order, because getRowRDD later reads
    // feature attributes by the same index.
    val structFields = new Array[StructField](avs.getAttributeCount)
    val geomField = RichSimpleFeatureType(avs).getGeomField
    for (index <- 0 until avs.getAttributeCount) {
      val ad = avs.getDescriptor(index)
      val userdata = ad.getUserData

      val metadataBuilder = new MetadataBuilder
      //1.是否默认图形字段
      if (StringUtils.isNotEmpty(geomField) && ad.getLocalName.equals(geomField)) {
        metadataBuilder.putString(Default, true.toString)
      }
      //2.属性长度
      val fieldLength = FeatureTypes.getFieldLength(ad)
      // A negative field length means none is known, so no length key is written.
      if (fieldLength >= 0)
        metadataBuilder.putString(FieldLength, fieldLength.toString)
      //3.处理坐标系
      ad match {
        case descriptor: GeometryDescriptor =>
          // A CRS from the descriptor is only written when the user data carries neither an EPSG
          // code nor WKT, so the user data decides the CRS.
          if (!userdata.containsKey(spatialOpt.CRS_CORD) && !userdata.containsKey(spatialOpt.CRS_WKT)) {
            if (descriptor.getCoordinateReferenceSystem != null) {
              metadataBuilder.putString(spatialOpt.CRS_WKT, descriptor.getCoordinateReferenceSystem.toLineWKT)
            }
          }
        case _ =>
      }
      //4.userdata赋值
      userdata.forEach((k, v) => {
        metadataBuilder.putString(k.toString, v.toString)
      })

      val dataType = SqlTypeUtils.atlasSchema2StructTypeClz(ad.getType.getBinding)
      structFields(index) = StructField(ad.getLocalName, dataType, ad.isNillable, metadataBuilder.build())
    }

    StructType(structFields)
  }

  def getDataSet(rdd: RDD[SimpleFeature], avs: AtlasVectorSchema,structType:StructType): Dataset[Row] = {
    // Spark takes the given structType as the schema. Rows are built with Row.fromSeq and carry no
    // schema of their own.
    val rowRDD = getRowRDD(rdd, avs,structType)
    SparkRuntime.getSparkSession.createDataFrame(rowRDD, structType)
  }

  def getRowRDD(rdd: RDD[SimpleFeature], avs: AtlasVectorSchema,structType:StructType): RDD[Row] = {
    // The schema is sent to the executors as an encoded string. The lazy val is first read inside
    // the partition function, so the decode happens on the executor.
    val atlasSchemaString = AtlasVectorSchemas.encode(avs)
    lazy val serializableSchema = AtlasVectorSchemas.decode(atlasSchemaString)

    rdd.mapPartitions(iterator => {
      val sfs = ArrayBuffer[Row]()
      var converts:Array[AttributeConverter] = null
      // Converters are only built for non-empty partitions. The whole partition is buffered in
      // memory before its iterator is returned.
      if (iterator.hasNext) {
        converts = ConvertUtils.getAttributeConverters(serializableSchema)

        while (iterator.hasNext) {
          val sf = iterator.next()
          val values = new Array[Any](structType.length)
          for (i <- 0 until values.length) {
            val v = sf.getAttribute(i)
            if(v!=null){
              // A null attribute stays null in the Row and is never passed to a converter.
              values(i) =converts(i).getValue(v)
            }
          }
          sfs.append(Row.fromSeq(values))
        }
      }
      sfs.iterator
    })
  }

  //将矢量数据转换为sparkSql数据集(将统计元数据写入图形字段元数据)
  def getRowRDD(rdd: RDD[SimpleFeature], avs: AtlasVectorSchema,
                structType: StructType,statisticMetadata:util.Map[String,Filter]): RDD[Row] = {
    val atlasSchemaString = AtlasVectorSchemas.encode(avs)
    lazy val serializableSchema = AtlasVectorSchemas.decode(atlasSchemaString)

    //将统计过滤条件写入geom字段元数据
    var nStructType:StructType = structType
    // Statistic filters are stored as CQL text in the geometry field's metadata. For example, the
    // map {"s" -> filter} adds the key "s" with that filter's ECQL text. Nothing is added when
    // there is no default geometry field or the map is null or empty.
    val geoField =  structType.getGeomField
    if(geoField.isDefined && statisticMetadata!=null && !statisticMetadata.isEmpty){
      val appendMetadata = statisticMetadata.asScala.map(kv=>{
        (kv._1,ECQL.toCQL(kv._2))
      })
      val metadataBuilder = new MetadataBuilder
      // Existing geometry metadata is kept. A statistic key with the same name overwrites it.
      metadataBuilder.withMetadata(structType.apply(geoField.get).metadata)
      appendMetadata.foreach(kv=>{
        metadataBuilder.putString(kv._1,kv._2)
      })
      nStructType = StructType(structType.map(sField=>{
        if(sField.name.equals(geoField.get)){
          sField.copy(metadata = metadataBuilder.build())
        }else{
          sField
        }
      }))
    }

    rdd.mapPartitions(iterator => {
      val sfs = ArrayBuffer[Row]()
      var converts:Array[AttributeConverter] = null
      if (iterator.hasNext) {
        converts = ConvertUtils.getAttributeConverters(serializableSchema)

        while (iterator.hasNext) {
          val sf = iterator.next()
          // The value count still comes from the original structType. This matches nStructType,
          // which changes only metadata.
          val values = new Array[Any](structType.length)
          for (i <- 0 until values.length) {
            val v = sf.getAttribute(i)
            if(v!=null){
              values(i) =converts(i).getValue(v)
            }
          }
          // Each row carries nStructType, so the geometry metadata with the filters can be read
          // from the row itself.
          sfs.append(new GenericRowWithSchema(values, nStructType))
        }
      }
      sfs.iterator
    })
  }

  /**
   * Rebuilds the feature schema from Spark field metadata. Field names are lowercased, and index
   * always equals i.
   */
  def getAtlasSchema(name: AtlasDataName, structType: StructType): AtlasVectorSchema = {
    val ads = new Array[AttributeDescriptor](structType.length)

    var geomField: String = null
    var index = 0
    for (i <- 0 until structType.length) {
      val field = structType.apply(i)
      val userdata = MetadataUtils.getMap(field.metadata)

      var fieldLength = -1
      // The length is removed from the user data so it becomes a descriptor property and is not
      // kept as a plain user-data entry.
      if(userdata.contains(FieldLength)){
        fieldLength = userdata.apply(FieldLength).toInt
        userdata.remove(FieldLength)
      }

      val c = SqlTypeUtils.structType2AtlasSchemaClz(field.dataType)
      if (classOf[Geometry].isAssignableFrom(c)) {
        var geometryCrs: CoordinateReferenceSystem = null
        // An EPSG code takes precedence over WKT. When neither is present, the error is logged and
        // the descriptor gets a null CRS.
        if(userdata.contains(spatialOpt.CRS_CORD)) {
          //userdata 可能带有crs参数
          geometryCrs = GET_CRS_EPSG(userdata.apply(spatialOpt.CRS_CORD).toInt)
        }else if(userdata.contains(spatialOpt.CRS_WKT)){
          geometryCrs = GET_CRS_WKT(userdata.apply(spatialOpt.CRS_WKT))
        }else{
          logger.error("未能在序列化参数中找到图形对应的坐标参数信息!")
        }

        // If several fields carry the default flag, the last one becomes the schema's default
        // geometry.
        if(userdata.get(Default).exists(_.toBoolean)){
          geomField = field.name.toLowerCase()
        }
        ads(index) = SimpleFeatureTypeUtils.createGeometryDescriptor(field.name.toLowerCase(),userdata.asJava.asInstanceOf[util.Map[AnyRef, AnyRef]],
          geometryCrs, null, c.asInstanceOf[Class[_ <: Geometry]], field.nullable)
      } else {
        ads(index) = createAttributeDescriptor(field,c, fieldLength,userdata)
      }
      index += 1
    }

    val sft: SimpleFeatureType = SimpleFeatureTypeUtils.createSimpleFeatureType(name, ads, geomField)
    val avs = new AtlasVectorSchema(name)
    avs.setSimpleFeatureType(sft)
    // Identity handling is added after the feature type is set on the schema.
    AtlasVectorSchemaUtils.addIdentity(avs)
    avs
  }

  /**
   * Creates a non-geometry descriptor with the lowercased field name, the default value for the
   * class, and the field's nullability.
   */
  def createAttributeDescriptor(field: StructField,
                                c: Class[_], fieldLength:Int,
                                userdata:scala.collection.mutable.Map[String, String]): AttributeDescriptor = {
    SimpleFeatureTypeUtils.createAttributeDescriptor(field.name.toLowerCase(),
      c,userdata.asJava,SimpleFeatureTypeUtils.getDefaultValue(c),fieldLength,isNillable = field.nullable)
  }

  /**
   * Converts rows to features lazily, one partition at a time. Row converters come from the
   * DataFrame schema, and the feature builder comes from the decoded Atlas schema.
   */
  def getContext(df: DataFrame,
                 atlasSchema: AtlasVectorSchema): RDD[SimpleFeature] = {
    val atlasSchemaString = AtlasVectorSchemas.encode(atlasSchema)
    lazy val serializableSchema = AtlasVectorSchemas.decode(atlasSchemaString)
    val structType = df.schema
    df.rdd.mapPartitions(iterator => {
      if (iterator.hasNext) {
        // Converters and the builder are built only for non-empty partitions. An empty partition
        // returns Iterator.empty without building them.
        val converts = ConvertUtils.getRowConverters(structType)
        val sfb = SimpleFeatureBuilderUtils.getSimpleFeatureBuilder(serializableSchema)
        iterator.map(row => {
          // The value array is sized by the converter count while the loop runs over the row
          // length. Both come from the same df.schema, so the counts match.
          val values = new Array[AnyRef](converts.length)
          for (index <- 0 until row.length) {
            val v = row.get(index)
            if(v!=null)
              values(index) = converts(index).getValue(v).asInstanceOf[AnyRef]
          }
          // Each feature gets a fresh UUID as its id, so ids are not stable if the RDD is computed
          // again.
          SimpleFeatureBuilderUtils.createSimpleFeature(sfb, values.asInstanceOf[Array[Any]], UUIDUtils.getUUID)
        })
      } else {
        Iterator.empty
      }
    })
  }
}
