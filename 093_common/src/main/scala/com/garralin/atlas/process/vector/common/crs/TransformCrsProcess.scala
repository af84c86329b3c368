/*
 * Base class for a unitary process that reprojects a vector dataset into the CRS named in the
 * params. checkParams must run first, because it sets the shared isTransform flag when the target
 * CRS differs from the subclass's current CRS. getResultAtlasDataSet reads that flag when it
 * builds the result. It either recomputes the spatial-range statistic in the target CRS or copies
 * the old statistics. It then derives index metadata, asks the subclass for the index and the
 * reprojected dataset, and attaches the statistics last.
 */
package com.garralin.atlas.process.vector.common.crs

import java.util

import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.vector.common.crs.{CrsUtils, GET_THRANSFORM}
import com.garralin.atlas.data.vector.common.envelope.RicheEnvelope
import com.garralin.atlas.data.vector.common.jts.JTSUtils
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema}
import com.garralin.atlas.index.vector.common.{AtlasVectorIndex, AtlasVectorIndexMetadata}
import com.garralin.atlas.process.common.unitary.AbstractAtlasUnitaryProcess
import com.garralin.atlas.process.vector.common.{AtlasVectorProcess, AtlasVectorStatisticProcess}
import org.geotools.geometry.jts.JTS
import org.locationtech.jts.geom._
import org.opengis.feature.simple.SimpleFeatureType
import org.opengis.filter.Filter
import org.opengis.referencing.crs.CoordinateReferenceSystem

import scala.reflect.ClassTag

abstract class TransformCrsProcess[Q, R, T: ClassTag](atlasVectorDataSet: AtlasVectorDataSet[Q, R, T],
                                                                                      dataLabel: Option[Map[String, String]])
  extends AbstractAtlasUnitaryProcess[Q, R, T](atlasVectorDataSet, dataLabel) with AtlasVectorStatisticProcess with AtlasVectorProcess {

  import AtlasProcessTransformCrsParams._

  //是否进行了投影变换
  var isTransform: Boolean = false
  override def getResultStatisticMeta(params: Map[String, String],
                                      sft: SimpleFeatureType): util.Map[String, Filter] = {
    // When isTransform is false, either no target CRS was given or it matches the current CRS, so
    // the old statistics are copied unchanged.
    if(isTransform){
      //目标投影信息
      val targetCrs = params.getTargetCrs.get
      //当前投影信息
      val crs = getCurrentCrs()

      import AtlasVectorStatistic._
      //数据集统计信息
      val rangeStat = this.atlasVectorDataSet.getRangeStat
      val countStat = this.atlasVectorDataSet.getCountStat

      //需要重算空间范围
      val nStatisticMetadata = new AtlasVectorStatistic
      //设置数据量统计信息
      if(countStat.isDefined)
        nStatisticMetadata.setCountStat(countStat.get)
      //设置空间范围统计信息
      if(rangeStat.isDefined){
        var geometry: Geometry = rangeStat.get
        // 范围为矩形时按外包矩形变换
        var envelope: Envelope = null

        // Two cases use the envelope: a collection with exactly one member (rectangle or not), and
        // a geometry for which isRectangle is true. A collection with several members leaves
        // envelope null.
        geometry match {
          case collection: GeometryCollection =>
            if(collection.getNumGeometries == 1)
              envelope = collection.getGeometryN(0).getEnvelopeInternal
          case g =>
            if(g.isRectangle)
              envelope = g.getEnvelopeInternal
        }

        // A rectangular range is reprojected as an envelope and turned back into a polygon. Any
        // other shape is reprojected vertex by vertex with a GeoTools MathTransform.
        if(envelope != null){
          geometry = JTSUtils.transform(envelope, crs, targetCrs).toGeometry
        } else {
          val transform = GET_THRANSFORM(crs, targetCrs)
          geometry = JTS.transform(geometry, transform)
        }

        nStatisticMetadata.setRangeStat(getGeomField, geometry)
      }

      nStatisticMetadata.getStatisticMetadata
    } else {
      // copy旧的统计数据
      AtlasVectorStatistic.copy(this.atlasVectorDataSet.getStatisticMetadata)
    }
  }

  //索引信息
  override def getAtlasVectorIndexMetadata(params: Map[String, String],
                                           resultSft: SimpleFeatureType): AtlasVectorIndexMetadata = {
    // copy旧的索引信息，去除INDEX_FIELD信息
    if(this.atlasVectorDataSet.getAtlasIndex != null) {
      val indexMetadata = this.atlasVectorDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[Q,R]].getIndexMetadata()
      if (indexMetadata != null) {
        // The oid field map is rebuilt as a new map of pairs, so the filter below leaves the
        // source metadata's map untouched.
        var mp = indexMetadata.oidFieldMap.map(a => (a._1, a._2))
        if (indexMetadata.getIndexField.isDefined) {
          // INDEX_FIELD is removed only when the source index declares an index field.
          mp = mp.filterNot(_._1.equals(AtlasVectorIndex.INDEX_FIELD))
        }
        if (isTransform) {
          //坐标投影转换后，索引列应该重新计算，不应该保存原来的值
          AtlasVectorIndexMetadata(indexMetadata.isSplit, mp)
        }
        else {
          // With no transform, the source partitioner is carried over. In the transform branch
          // above, AtlasVectorIndexMetadata is built without it.
          AtlasVectorIndexMetadata(indexMetadata.isSplit, mp, indexMetadata.partitioner)
        }
      } else null
    } else null
  }

  /**
   * Only sets isTransform to true: with no target CRS, or with one CRS.compareCrs finds equal to
   * the current CRS, the flag keeps its prior value.
   */
  override def checkParams(params: Map[String, String], resultName: AtlasDataName): Unit = {
    val targetCrs = params.getTargetCrs
    if(targetCrs.isDefined) {
      val crs = getCurrentCrs()
      if(!CrsUtils.compareCrs(crs, targetCrs.get)) {
        isTransform = true
      }
    }
  }

  protected def getCurrentCrs(): CoordinateReferenceSystem

  protected def getGeomField(): String

  override def getResultAtlasDataSet[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema, params: Map[String, String]): AtlasDataSet[RQ, RR, RT] = {

    //统计信息
    val statisticMetadata = getResultStatisticMeta(params, resultSchema.asInstanceOf[AtlasVectorSchema])
    //分布索引
    val indexMetadata = getAtlasVectorIndexMetadata(params, resultSchema.asInstanceOf[AtlasVectorSchema])
    // Index metadata computed above feeds the subclass's index, and that index is passed to
    // transformCrs.
    val atlasIndex = getResultAtlasDataIndex[RQ, RR](params, indexMetadata)
    val resultAtlasDataSet = transformCrs[RQ, RR, RT](atlasIndex, resultSchema.asInstanceOf[AtlasVectorSchema], params)
    // Statistics are set on the dataset only after transformCrs has built it.
    resultAtlasDataSet.setStaticMetadata(statisticMetadata)

    resultAtlasDataSet
  }

  protected def transformCrs[RQ, RR, RT: ClassTag](atlasVectorIndex: AtlasVectorIndex[RQ, RR],
                                                                              atlasVectorSchema: AtlasVectorSchema,
                                                                              params: Map[String, String]): AtlasVectorDataSet[RQ, RR, RT]

  protected def getResultAtlasDataIndex[RQ, RR](params: Map[String, String],
                                                indexMetadata: AtlasVectorIndexMetadata): AtlasVectorIndex[RQ, RR]

  override def generalLabels: Option[Map[String, String]] = {
    // Keeps only the DATA_TYPE entry of the input labels; None stays None.
    this.dataLabel.map(_.filterKeys(DataManager.DATA_TYPE == _))
  }

  /**
   * Always true, so the reprojected result is treated as a new dataset.
   */
  override def isCreateNewDataSet: Boolean = {
    true
  }
}

object TransformCrsProcess extends Serializable {
  /**
   * The value canProcess compares against the params' process name.
   */
  val NAME = "project"
}
