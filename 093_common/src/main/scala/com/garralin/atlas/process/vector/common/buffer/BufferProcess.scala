/*
 * Abstract buffer process for vector data: checkParams converts the requested distance into the
 * units of the dataset's CRS and stores it, with side and end types, in mutable fields.
 * getResultAtlasDataSet then derives statistic and index metadata for the result, asks the
 * subclass for a result index and the buffered dataset, and attaches the statistics to it. The
 * result range is widened by buffer_size, so it is only meaningful once checkParams has run.
 * Subclasses supply buffer and getResultAtlasDataIndex. The result schema is the source schema
 * renamed.
 */
package com.garralin.atlas.process.vector.common.buffer

import com.garralin.atlas.common.error.NotSupportException
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.common.utils.UnitsUtils
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.vector.common.crs.{CrsUtils, RichCRS}
import com.garralin.atlas.data.vector.common.feature.sft.RichSimpleFeatureType
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema, AtlasVectorSchemas}
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic.RichAtlasVectorStatistic
import com.garralin.atlas.index.vector.common.{AtlasVectorIndex, AtlasVectorIndexMetadata}
import com.garralin.atlas.process.common.unitary.AbstractAtlasUnitaryProcess
import com.garralin.atlas.process.vector.common.{AtlasVectorProcess, AtlasVectorStatisticProcess}
import com.garralin.atlas.process.vector.common.buffer.AtlasProcessBufferParams.RichBufferParams
import org.locationtech.jts.geom.{Geometry, GeometryUtils}
import org.opengis.feature.simple.SimpleFeatureType
import org.opengis.filter.Filter
import org.opengis.referencing.crs.{GeographicCRS, ProjectedCRS}

import scala.reflect.ClassTag

object BufferProcess {
  val NAME = "feature-buffer"
}

abstract class BufferProcess[Q, R, T: ClassTag](atlasVectorDataSet: AtlasVectorDataSet[Q, R, T],
                                                dataLabel: Option[Map[String, String]])
  extends AbstractAtlasUnitaryProcess[Q, R, T](atlasVectorDataSet, dataLabel) with AtlasVectorStatisticProcess with LazyLogging with AtlasVectorProcess {
  /**
   * Distance in the dataset CRS units (metres or degrees); stays -1 until checkParams sets it.
   */
  var buffer_size: Double = -1
  var side_type: Int = -1
  var end_type: Int = -1
  //外边界
  var raw_boundary: Option[Geometry] = Option.empty

  //--------------元数据相关---------------
  //计算结果的统计元数据
  override def getResultStatisticMeta(params: Map[String, String], sft: SimpleFeatureType): java.util.Map[String, Filter] = {
    // The count stat is carried over unchanged; only the range is adjusted for the buffer.
    val nStatisticMetadata = new AtlasVectorStatistic()

    val rangeStat = atlasVectorDataSet.getRangeStat
    val countStat = atlasVectorDataSet.getCountStat
    if (countStat.isDefined) {
      nStatisticMetadata.setCountStat(countStat.get)
    }

    val geomField = RichSimpleFeatureType(sft).getGeomField
    if (rangeStat.isDefined) {
      val rangeGeom = rangeStat.get

      // 如果原始数据范围不为空 缓冲区计算之后的范围 外扩缓冲区大小(粗略值)
      if (!rangeGeom.isEmpty && !GeometryUtils.isEmptyEnvelope(rangeGeom)) {
        // Rough widening: an extent buffered by 10 grows by about 10 units on every side, matching
        // the buffer distance applied to features.
        nStatisticMetadata.setRangeStat(geomField, rangeGeom.buffer(buffer_size))
      }
      // 范围为空 不进行缓冲区外扩
      else {
        nStatisticMetadata.setRangeStat(geomField, rangeGeom)
      }
    }

    nStatisticMetadata.getStatisticMetadata
  }

  //计算结果的索引元数据
  override def getAtlasVectorIndexMetadata(params: Map[String, String], resultSft: SimpleFeatureType): AtlasVectorIndexMetadata = {
    if (atlasVectorDataSet.getAtlasIndex != null) {
      val rIndexMetadata = atlasVectorDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[Q ,R]].getIndexMetadata()
      if (rIndexMetadata != null) {
        //将indexField字段剔除
        var mp = rIndexMetadata.oidFieldMap.map(a => (a._1, a._2))
        if(rIndexMetadata.getIndexField.isDefined){
          mp = mp.filterNot(_._1.equals(AtlasVectorIndex.INDEX_FIELD))
        }
        return AtlasVectorIndexMetadata(rIndexMetadata.isSplit, mp, null, rIndexMetadata.bufferSizeMeter)
      }
    }
    // With no source index or index metadata, the result is unsplit with an empty field map.
    AtlasVectorIndexMetadata(false, Map[String, (Int, Array[String])]())
  }

  //--------------元数据相关---------------

  //--------------过程相关---------------
  //检查参数合法性
  override def checkParams(params: Map[String, String], resultName: AtlasDataName): Unit = {
    // Throws unless the label's data type is VECTOR or TABLE; a missing label or missing data type
    // also throws.
    if (!dataLabel.exists(_.get(DataManager.DATA_TYPE).exists(dt => DataManager.DataType.VECTOR.equals(dt) || DataManager.DataType.TABLE.equals(dt)))) {
      throw NotSupportException("不支持非空间图层进行缓冲计算！")
    }

    val (dist, unit) = params.getDistance
    val crs = atlasVectorDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema].getCRS
    // Projected CRS with metres, or geographic CRS with a non-metre unit, uses the distance as
    // given. The other two cases convert it near the data's centroid, falling back to a CRS-wide
    // rough conversion when no range is known. Any other CRS type throws.
    crs match {
      case crs: ProjectedCRS =>
        if (unit == UnitsUtils.Units.M) {
          buffer_size = dist
        } else {
          // 投影坐标系度单位 利用外边界中心点进行转换
          generalRawBoundary()
          if (raw_boundary.isDefined) {
            val (min, max) = GeometryUtils.distanceUnit(raw_boundary.get.getCentroid, crs, dist, classOf[GeographicCRS])
            // The conversion yields a distance range around the centroid; the midpoint is used, so
            // min 0.9 and max 1.1 give 1.0.
            this.buffer_size = (min + max) / 2
          } else {
            this.buffer_size = CrsUtils.getCRSRoughDistanceByDegree(dist, crs)
          }
        }
      case crs: GeographicCRS =>
        if (unit == UnitsUtils.Units.M) {
          // 地理坐标系米单位 利用外边界中心点进行转换
          generalRawBoundary()
          if (raw_boundary.isDefined) {
            val (min, max) = GeometryUtils.distanceUnit(raw_boundary.get.getCentroid, crs, dist, classOf[ProjectedCRS])
            this.buffer_size = (min + max) / 2
          } else {
            this.buffer_size = CrsUtils.getCRSRoughDistancebyMeter(dist, crs)
          }
        } else {
          // 地理坐标系度单位 可以直接获取
          buffer_size = dist
        }
      case _ => throw NotSupportException(s"不支持当前坐标系:${RichCRS(crs).toLineWKT}")
    }
    logger.info(s"换算后的缓冲距离为:${this.buffer_size}")

    // Side and end types are read only here and used by subclasses when buffering.
    this.side_type = params.getSideType
    this.end_type = params.getEndType
  }

  /**
   * Fills raw_boundary from the range stat only if it is still empty and the range is non-empty;
   * later calls keep the first value.
   */
  def generalRawBoundary(): Unit = {
    val rangeStat = atlasVectorDataSet.getRangeStat
    if (raw_boundary.isEmpty) {
      if (rangeStat.isDefined && GeometryUtils.nonEmpty(rangeStat.get)) {
        this.raw_boundary = Some(rangeStat.get)
      }
    }
  }

  //计算结果的元数据信息
  override def getResultAtlasSchema(params: Map[String, String], resultName: AtlasDataName): AtlasSchema = {
    val schema = atlasVectorDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]
    // An encode/decode round trip copies the source schema under the result name.
    AtlasVectorSchemas.decode(resultName, AtlasVectorSchemas.encode(schema))
  }


  //缓冲计算的过程分析(依据元数据信息，创建相应的结果数据)
  override def getResultAtlasDataSet[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema, params: Map[String, String]): AtlasDataSet[RQ, RR, RT] = {
    // Metadata is built before buffering, so it reflects the source dataset and buffer_size rather
    // than the buffered features.
    val statisticMetadata = getResultStatisticMeta(params,resultSchema.asInstanceOf[AtlasVectorSchema])
    val indexMetadata = getAtlasVectorIndexMetadata(params,resultSchema.asInstanceOf[AtlasVectorSchema])

    val atlasIndex = getResultAtlasDataIndex[RQ, RR](params, indexMetadata)
    val resultAtlasDataSet = buffer[RQ, RR, RT](atlasIndex, resultSchema.asInstanceOf[AtlasVectorSchema])

    // The subclass result must also implement AtlasVectorStatistic, or this cast fails.
    resultAtlasDataSet.asInstanceOf[AtlasVectorStatistic].setStaticMetadata(statisticMetadata)
    resultAtlasDataSet.asInstanceOf[AtlasDataSet[RQ, RR, RT]]
  }

  protected def buffer[RQ, RR, RT: ClassTag](atlasVectorIndex: AtlasVectorIndex[RQ, RR],
                                             atlasVectorSchema: AtlasVectorSchema): AtlasVectorDataSet[RQ, RR, RT]

  protected def getResultAtlasDataIndex[RQ, RR](params: Map[String, String], indexMetadata: AtlasVectorIndexMetadata): AtlasVectorIndex[RQ, RR]

  //结果数据为矢量图层
  override def generalLabels: Option[Map[String, String]] = {
    // The result is labelled VECTOR even when the input was labelled TABLE.
    Some(Map(
      DataManager.DATA_TYPE -> DataManager.DataType.VECTOR,
    ))
  }

  /**
   * Buffering always writes a new dataset instead of changing the input.
   */
  override def isCreateNewDataSet: Boolean = true

}
