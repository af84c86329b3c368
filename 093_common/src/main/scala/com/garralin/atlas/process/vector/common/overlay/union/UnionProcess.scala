/*
 * Base class for the union overlay of two vector datasets, with concrete subclasses supplying
 * index building and the union itself. checkParams first rejects inputs whose labels are not
 * vector or table, or whose indexes are not split, and checks the field suffixes.
 * getResultAtlasSchema builds the merged feature type and stores the left/right field mapping in
 * binaryFieldIndex. getResultAtlasDataSet then checks both partitioners, calls
 * createBothIndexIfNeed and union, and attaches range statistics. getAtlasVectorIndexMetadata
 * reads binaryFieldIndex, so getResultAtlasSchema has to run before it.
 */
package com.garralin.atlas.process.vector.common.overlay.union

import com.garralin.atlas.algorithm.vector.overlay.geom.AtlasOverlayOp
import com.garralin.atlas.common.error.{NotFoundException, NotSupportException}
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.vector.common.crs.CrsUtils
import com.garralin.atlas.data.vector.common.feature.sft.{BinaryFieldIndex, RichSimpleFeatureType}
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema, AtlasVectorSchemaUtils}
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic
import com.garralin.atlas.index.vector.common.{AtlasVectorIndex, AtlasVectorIndexMetadata}
import com.garralin.atlas.process.common.binary.AbstractAtlasBinaryProcess
import com.garralin.atlas.process.vector.common.{AtlasVectorProcess, AtlasVectorStatisticProcess}
import com.garralin.atlas.process.vector.common.overlay.AtlasOverlayUtils
import org.opengis.feature.simple.SimpleFeatureType
import org.opengis.filter.Filter

import scala.collection.mutable
import scala.reflect.ClassTag

/**
 * 联合分析处理流程
 *
 * @param leftDataSet      输入数据集
 * @param leftDataLabel    数据标签集合
 * @param rightDataSet     叠加数据集
 * @param rightDataLabel   叠加数据标签集合
 * @tparam Q1 输入数据集类型
 * @tparam R1 输入数据集Rdd类型
 * @tparam T1 输入数据集种要素的类型
 * @tparam Q2 叠加数据集类型
 * @tparam R2 叠加数据集Rdd类型
 * @tparam T2 叠加数据集种要素的类型
 */
abstract class UnionProcess[Q1, R1, T1, Q2, R2, T2](leftDataSet: AtlasVectorDataSet[Q1, R1, T1], leftDataLabel: Option[Map[String, String]],
                                              rightDataSet: AtlasVectorDataSet[Q2, R2, T2], rightDataLabel: Option[Map[String, String]])
  extends AbstractAtlasBinaryProcess[Q1, R1, T1, Q2, R2, T2](leftDataSet, leftDataLabel, rightDataSet, rightDataLabel)
    with AtlasVectorStatisticProcess with AtlasVectorProcess {
  /**
   * Null until getResultAtlasSchema assigns it. getAtlasVectorIndexMetadata dereferences its
   * lFieldIndex and rFieldIndex, so calling that method earlier fails.
   */
  var binaryFieldIndex: BinaryFieldIndex = _

  /**
   * 参数检查
   *
   * @param params 处理参数
   */
  override def checkParams(params: Map[String, String], resultName: AtlasDataName): Unit = {
    //1 检查左数据集标签是否支持
    if (!leftDataLabel.exists(_.get(DataManager.DATA_TYPE).exists(dt => DataManager.DataType.VECTOR == dt || DataManager.DataType.TABLE == dt))) {
      // Reached when the left label is None, has no DATA_TYPE entry, or has a type that is neither
      // VECTOR nor TABLE.
      throw NotSupportException("\u4e0d\u652f\u6301\u975e\u7a7a\u95f4\u56fe\u5c42\u8fdb\u884c\u8054\u5408\u8ba1\u7b97\uff01")
    }

    //2 检查右数据集标签是否支持
    if (!rightDataLabel.exists(_.get(DataManager.DATA_TYPE).exists(dt => DataManager.DataType.VECTOR == dt || DataManager.DataType.TABLE == dt))) {
      // Same rule for the right label; both sides must pass independently.
      throw NotSupportException("\u4e0d\u652f\u6301\u975e\u7a7a\u95f4\u56fe\u5c42\u8fdb\u884c\u8054\u5408\u8ba1\u7b97\uff01")
    }

    // Each side needs a non-null index, non-null index metadata and isSplit true. The || chain
    // short-circuits, so each cast runs only after the preceding null check has passed.
    if(leftDataSet.getAtlasIndex == null || leftDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]].getIndexMetadata == null || !leftDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]].getIndexMetadata.isSplit
      || rightDataSet.getAtlasIndex == null || rightDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]].getIndexMetadata == null || !rightDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]].getIndexMetadata.isSplit) {
      throw NotSupportException("\u5de6\u53f3\u56fe\u5c42\u5fc5\u987b\u7ecf\u8fc7\u6570\u636e\u5206\u533a\uff0c\u4e14\u5fc5\u987b\u6309\u7167\u5206\u533a\u7f51\u683c\u8fdb\u884c\u5207\u5206!")
    }

    //3 检查左右图层的后缀
    AtlasOverlayUtils.verifyBinaryFieldWithSuffix(leftDataSet, rightDataSet, params)
  }


  /**
   * 获取dataset的图层元数据信息
   *
   * @param params     处理参数
   * @param resultName 结果图层对象
   * @return 图层数据集元数据信息
   */
  override def getResultAtlasSchema(params: Map[String, String], resultName: AtlasDataName): AtlasSchema = {
    //1 要素类型
    val (bfi, sft) = AtlasOverlayUtils.getBinaryFieldWithSuffix(this.leftDataSet, this.rightDataSet, params, resultName.localName)
    // Kept on the instance because getAtlasVectorIndexMetadata later needs these field positions
    // to rename the index fields.
    binaryFieldIndex = bfi

    //2 构建结果图层元数据
    val avs = new AtlasVectorSchema(resultName)
    avs.setSimpleFeatureType(sft)
    // Returns the schema produced by AtlasVectorSchemaUtils.getDuplicate from avs and resultName,
    // not avs itself.
    AtlasVectorSchemaUtils.getDuplicate(avs, resultName)
  }


  /**
   * 获取结果数据集
   *
   * @param resultSchema 结果schema
   * @param params       输入参数
   * @return 结果数据集
   */
  override def getResultAtlasDataSet[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema, params: Map[String, String]): AtlasDataSet[RQ, RR, RT] = {
    //两个都需要构建分区索引
    if (leftDataSet.getAtlasIndex == null || rightDataSet.getAtlasIndex == null) {
      // Repeats the index check here because this method may run without checkParams having been
      // called first.
      throw NotFoundException("\u6570\u636e\u96c6\u4e0d\u662f\u5168\u90e8\u5b58\u5728\u7d22\u5f15\u4fe1\u606f!")
    }

    val leftAtlasIndex = leftDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]]
    val rightAtlasIndex = rightDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]]

    if (leftAtlasIndex.getIndexMetadata == null || leftAtlasIndex.getIndexMetadata.partitioner == null
      || rightAtlasIndex.getIndexMetadata == null || rightAtlasIndex.getIndexMetadata.partitioner == null) {
      // Beyond what checkParams tests, this step also requires both partitioners to be non-null;
      // the result later copies the left one.
      throw NotFoundException("\u65e0\u6cd5\u627e\u5230\u6570\u636e\u96c6\u5206\u533a\u5668!")
    }

    //创建两个的分区索引
    createBothIndexIfNeed(params)

    // Computed before union because union takes the result index metadata as an argument.
    val indexMeta = getAtlasVectorIndexMetadata(params, resultSchema.asInstanceOf[AtlasVectorSchema])
    val resultDataSet = union[RQ, RR, RT](resultSchema.asInstanceOf[AtlasVectorSchema], params, indexMeta)

    // Statistics are attached after union. The result must be an AtlasVectorStatistic, or the cast
    // throws.
    val statisticMeta = getResultStatisticMeta(params, resultSchema.asInstanceOf[AtlasVectorSchema])
    resultDataSet.asInstanceOf[AtlasVectorStatistic].setStaticMetadata(statisticMeta)
    resultDataSet
  }

  /**
   * Subclass hook, run only after both indexes and partitioners have passed the checks, and before
   * union.
   */
  def createBothIndexIfNeed(params: Map[String, String]): Unit

  /**
   * Subclass performs the actual union, producing the result dataset for the given schema and
   * index metadata.
   */
  def union[RQ, RR, RT: ClassTag](resultSchema: AtlasVectorSchema, params: Map[String, String], indexMetadata: AtlasVectorIndexMetadata): AtlasVectorDataSet[RQ, RR, RT]

  /**
   * 数据统计
   *
   * @param params 处理参数
   * @return 统计元数据
   */
  override def getResultStatisticMeta(params: Map[String, String], resultSchema: SimpleFeatureType): java.util.Map[String, Filter] = {
    //求左右图层的边界并合并
    val leftBoundary = this.leftDataSet.getRangeStat
    // Neither boundary defined leaves the range unset. One defined copies that one. Both defined
    // stores their geometric union. For example, left None and right Some(g) gives g.
    val rightBoundary = this.rightDataSet.getRangeStat
    val atlasVectorStatistic = new AtlasVectorStatistic
    if(leftBoundary.isEmpty)
    {
      if(rightBoundary.isDefined)
        atlasVectorStatistic.setRangeStat(resultSchema.getGeomField, rightBoundary.get)
    }
    else{
      if(rightBoundary.isEmpty)
        atlasVectorStatistic.setRangeStat(resultSchema.getGeomField, leftBoundary.get)
      else{
        // The union of both range geometries, using the precision model of the left layer's CRS.
        val rangeUnion = AtlasOverlayOp.union(Seq(leftBoundary.get, rightBoundary.get),
          CrsUtils.getResultPrecisionModel(this.leftDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema].getCoordinateReferenceSystem))
        atlasVectorStatistic.setRangeStat(resultSchema.getGeomField, rangeUnion)
      }
    }
    // Returns the filter map built from whatever range was set, which may have no range entry at
    // all.
    atlasVectorStatistic.getStatisticMetadata
  }

  /**
   * 获取空间索引元数据
   *
   * @param params    处理参数
   * @param resultSft 结果图层元数据信息
   * @return 空间索引对象
   */
  override def getAtlasVectorIndexMetadata(params: Map[String, String], resultSft: SimpleFeatureType): AtlasVectorIndexMetadata = {
    // Left and right index metadata are assumed non-null here, as getResultAtlasDataSet checks
    // before calling this method.
    val leftSft = this.leftDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]
    val rightSft = this.rightDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]
    val leftVectorIndexMeta = this.leftDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]].getIndexMetadata
    val rightVectorIndexMeta = this.rightDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]].getIndexMetadata

    val rawOids = new mutable.ArrayBuffer[String]()
    val indexFields = new mutable.ArrayBuffer[String]()
    val oidFieldMap = new mutable.HashMap[String, (Int, Array[String])]()

    // getRawOid.get and getIndexField.get throw if either layer's metadata lacks the entry.
    val leftVectorFields = leftVectorIndexMeta.getRawOid.get._2.asInstanceOf[Array[String]]
    val rightVectorFields = rightVectorIndexMeta.getRawOid.get._2.asInstanceOf[Array[String]]

    val leftIndexFields = leftVectorIndexMeta.getIndexField.get.asInstanceOf[Array[String]]
    val rightIndexFields = rightVectorIndexMeta.getIndexField.get.asInstanceOf[Array[String]]

    //左右图层的oid字段
    for (i <- leftVectorFields.indices) {
      // Each field is mapped to its name in the result type through the left field positions. Left
      // fields go in before right ones, so a left layer with one raw OID field and a right with
      // two yields three entries, left first.
      rawOids.append(AtlasOverlayUtils.getNewFieldName(leftSft, leftVectorFields(i), resultSft, binaryFieldIndex.lFieldIndex))
    }
    for (i <- leftIndexFields.indices) {
      indexFields.append(AtlasOverlayUtils.getNewFieldName(leftSft, leftIndexFields(i), resultSft, binaryFieldIndex.lFieldIndex))
    }

    //右图层
    for (i <- rightVectorFields.indices) {
      // Right-layer fields are resolved through rFieldIndex and appended after all left fields.
      rawOids.append(AtlasOverlayUtils.getNewFieldName(rightSft, rightVectorFields(i), resultSft, binaryFieldIndex.rFieldIndex))
    }
    for (i <- rightIndexFields.indices) {
      indexFields.append(AtlasOverlayUtils.getNewFieldName(rightSft, rightIndexFields(i), resultSft, binaryFieldIndex.rFieldIndex))
    }

    // RAW_OID and INDEX_FIELD are stored with -1 as the first tuple element, while UNION_OID below
    // gets 0.
    oidFieldMap.put(AtlasVectorIndex.RAW_OID, (-1, rawOids.toArray))
    oidFieldMap.put(AtlasVectorIndex.INDEX_FIELD, (-1, indexFields.toArray))
    //UNION_OID与RAW_OID使用相同的字段
    oidFieldMap.put(AtlasVectorIndex.UNION_OID, (0, rawOids.toArray))

    // 融合空间索引分区使用前面的空间索引分区
    val partitioner = leftVectorIndexMeta.partitioner.copy()
    // The result reuses a copy of the left layer's partitioner; the right partitioner is not
    // consulted.
    AtlasVectorIndexMetadata(true, oidFieldMap.toMap, partitioner)
  }

  /**
   * The result is labelled VECTOR even when either input was labelled TABLE.
   */
  override def generalLabels: Option[Map[String, String]] = Some(Map(DataManager.DATA_TYPE -> DataManager.DataType.VECTOR))

  override def isCreateNewDataSet: Boolean = true
}


/**
 * NAME is the value AtlasProcessUnionParams.canProcess compares against the process-name
 * parameter.
 */
object UnionProcess extends Serializable {
  val NAME: String = "union"
}
