package com.garralin.atlas.process.vector.spark.restore

import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema}
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic
import com.garralin.atlas.index.vector.common.AtlasVectorIndex
import com.garralin.atlas.process.vector.common.restore.VectorDataSetRestoreProcess
import com.garralin.atlas.process.vector.spark.common.VectorSparkProcessUtils
import org.locationtech.jts.geom.Geometry
import org.locationtech.jts.operation.union.UnaryUnionOp

import scala.collection.JavaConverters._
import scala.reflect.ClassTag

/**
 * Spark 图斑重建: 切分后的各块按融合oid(没有时按原始oid)合并图形, 其余属性取第一块的值
 */
class SparkDataSetRestoreProcess[Q, R, T: ClassTag](atlasVectorDataSet: AtlasVectorDataSet[Q, R, T],
                                                    dataLabel: Option[Map[String, String]])
  extends VectorDataSetRestoreProcess[Q, R, T](atlasVectorDataSet, dataLabel) {

  override protected def getResultAtlasDataSet[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema,
                                                                     params: Map[String, String]): AtlasDataSet[RQ, RR, RT] = {
    val indexMetadata = atlasVectorDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]].getIndexMetadata
    val oidFields = indexMetadata.getUnionOid.orElse(indexMetadata.getRawOid).get._2
    val schema = resultSchema.asInstanceOf[AtlasVectorSchema]
    val pieces = VectorSparkProcessUtils.getRDD(atlasVectorDataSet)
      .groupBy(feature => oidFields.map(feature.getAttribute(_)).mkString("\u0001"))
    val restored = VectorSparkProcessUtils.mapFeatures(pieces.map(group => {
      val first = group._2.head
      val union = UnaryUnionOp.union(group._2.map(_.getDefaultGeometry.asInstanceOf[Geometry]).toSeq.asJava)
      first.setDefaultGeometry(union)
      first
    }), schema)(_ => feature => feature.getAttributes.asScala.toArray[Any])
    val atlasDataSet = VectorSparkProcessUtils.vectorDataSet[RQ, RR, RT](null, schema, restored)
    atlasDataSet.asInstanceOf[AtlasVectorStatistic]
      .setStaticMetadata(getResultStatisticMeta(params, schema))
    atlasDataSet
  }
}
