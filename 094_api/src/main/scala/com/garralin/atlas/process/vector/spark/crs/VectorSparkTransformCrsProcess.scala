/*
 * Reprojects the default geometry of each feature from the source CRS to a target CRS on Spark.
 * getResultAtlasSchema copies the source schema with the geometry field's descriptor rebuilt in
 * the target CRS. transformCrs then either copies attributes unchanged or applies a per-partition
 * math transform to each geometry. The result schema must be built first, because the transform's
 * target CRS is read from it.
 */
package com.garralin.atlas.process.vector.spark.crs

import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.vector.common.crs.GET_THRANSFORM
import com.garralin.atlas.data.vector.common.feature.sft.{RichSimpleFeatureType, SimpleFeatureTypeUtils}
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema, AtlasVectorSchemas}
import com.garralin.atlas.index.vector.common.{AtlasVectorIndex, AtlasVectorIndexMetadata, AtlasVectorSparkIndex}
import com.garralin.atlas.process.vector.common.crs.AtlasProcessTransformCrsParams.RichTransformCrsParams
import com.garralin.atlas.process.vector.common.crs.TransformCrsProcess
import com.garralin.atlas.process.vector.spark.common.VectorSparkProcessUtils
import org.geotools.geometry.jts.JTS
import org.locationtech.jts.geom.Geometry
import org.opengis.feature.`type`.GeometryDescriptor
import org.opengis.referencing.crs.CoordinateReferenceSystem

import java.util
import scala.collection.JavaConverters._
import scala.reflect.ClassTag

/**
 * Spark 投影变换: 默认图形从当前坐标系变换到目标坐标系, 结果结构的默认图形字段换成目标坐标系
 */
class VectorSparkTransformCrsProcess[Q, R, T: ClassTag](atlasVectorDataSet: AtlasVectorDataSet[Q, R, T],
                                                        dataLabel: Option[Map[String, String]])
  extends TransformCrsProcess[Q, R, T](atlasVectorDataSet, dataLabel) {

  /**
   * Read fresh from the input data set on every call.
   */
  private def sourceSchema: AtlasVectorSchema = atlasVectorDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]

  /**
   * Source CRS, taken from the input schema.
   */
  override protected def getCurrentCrs(): CoordinateReferenceSystem = RichSimpleFeatureType(sourceSchema).getCRS

  /**
   * Name of the input's default geometry field.
   */
  override protected def getGeomField(): String = RichSimpleFeatureType(sourceSchema).getGeomField

  override protected def getResultAtlasSchema(params: Map[String, String], resultName: AtlasDataName): AtlasSchema = {
    // Without a target CRS, the result keeps the current CRS.
    val targetCrs = params.getTargetCrs.getOrElse(getCurrentCrs())
    val geomField = getGeomField()
    val descriptors = sourceSchema.getAttributeDescriptors.asScala.map {
      // Only the geometry descriptor named like the default geometry field is rebuilt; every other
      // descriptor is reused as is.
      case gd: GeometryDescriptor if gd.getLocalName == geomField =>
        // Keeps the name, geometry binding and nillability, with empty user data and the target
        // CRS.
        SimpleFeatureTypeUtils.createGeometryDescriptor(gd.getLocalName, new util.HashMap[AnyRef, AnyRef](), targetCrs, null,
          gd.getType.getBinding.asInstanceOf[Class[_ <: Geometry]], gd.isNillable)
      case ad => ad
    }
    val avs = new AtlasVectorSchema(resultName)
    // The default geometry field keeps its source name.
    avs.setSimpleFeatureType(SimpleFeatureTypeUtils.createSimpleFeatureType(resultName, descriptors, geomField))
    avs
  }

  override protected def transformCrs[RQ, RR, RT: ClassTag](atlasVectorIndex: AtlasVectorIndex[RQ, RR],
                                                            atlasVectorSchema: AtlasVectorSchema,
                                                            params: Map[String, String]): AtlasVectorDataSet[RQ, RR, RT] = {
    val rdd = VectorSparkProcessUtils.getRDD(atlasVectorDataSet)
    // Without a transform, each attribute array is copied unchanged into the result type.
    val result = if (!isTransform) {
      VectorSparkProcessUtils.mapFeatures(rdd, atlasVectorSchema)(_ => feature => feature.getAttributes.asScala.toArray[Any])
    } else {
      // Source schema encoded once on the driver, so each partition can decode it to get the
      // source CRS.
      val sourceSchemaString = AtlasVectorSchemas.encode(sourceSchema)
      VectorSparkProcessUtils.mapFeatures(rdd, atlasVectorSchema)(sft => {
        val sourceCrs = RichSimpleFeatureType(AtlasVectorSchemas.decode(sourceSchemaString)).getCRS
        // The target CRS comes from the result feature type; the transform is created once per
        // partition.
        val transform = GET_THRANSFORM(sourceCrs, RichSimpleFeatureType(sft).getCRS)
        val geoIndex = sft.indexOf(sft.getGeometryDescriptor.getLocalName)
        feature => {
          val values = feature.getAttributes.asScala.toArray[Any]
          val geometry = feature.getDefaultGeometry.asInstanceOf[Geometry]
          // A null geometry stays null.
          if (geometry != null) values(geoIndex) = JTS.transform(geometry, transform)
          values
        }
      })
    }
    VectorSparkProcessUtils.vectorDataSet[RQ, RR, RT](atlasVectorIndex, atlasVectorSchema, result)
  }

  override protected def getResultAtlasDataIndex[RQ, RR](params: Map[String, String],
                                                         indexMetadata: AtlasVectorIndexMetadata): AtlasVectorIndex[RQ, RR] =
    // No index metadata means no result index.
    if (indexMetadata == null) null else new AtlasVectorSparkIndex[RQ, RR](indexMetadata)
}
