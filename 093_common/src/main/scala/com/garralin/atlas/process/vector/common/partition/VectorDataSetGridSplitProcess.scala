/*
 * Splits a vector dataset into grid cells, either equal-width cells or the fixed cell widths of a
 * GeoSOT level. checkParams copies the split settings from the params map into the mutable option
 * fields, and only does so for datasets labelled vector or table. getGridTree and
 * getResultAtlasSchema then read those fields, so checkParams must run before either of them.
 * getResultAtlasDataSet builds the grid tree over the boundary a subclass supplies, takes the
 * scale of the source CRS precision model, and passes the actual splitting to the subclass's
 * gridSplit. The companion object holds the parameter keys, the table of level widths and implicit
 * readers over the params map.
 */
package com.garralin.atlas.process.vector.common.partition

import java.util

import com.garralin.atlas.common.error.NotSupportException
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.vector.common.crs.CrsUtils
import com.garralin.atlas.data.vector.common.feature.sft.RichSimpleFeatureType
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.common.manager.DataManager.DataType
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema, AtlasVectorSchemaUtils, AtlasVectorSchemas}
import com.garralin.atlas.index.vector.common.AtlasVectorIndexMetadata
import com.garralin.atlas.index.vector.common.partition.partitioner.impl.grid.GridTree
import com.garralin.atlas.process.common.unitary.AbstractAtlasUnitaryProcess
import com.garralin.atlas.process.vector.common.{AtlasVectorProcess, AtlasVectorStatisticProcess}
import com.garralin.atlas.process.vector.common.partition.VectorDataSetGridSplitProcess.{DEFAULT_GRID_START, GEOSOT_GRID_MAP, SplitMode, RichVectorSparkGridSplitParams}
import org.locationtech.jts.geom._
import org.opengis.feature.simple.SimpleFeatureType
import org.opengis.filter.Filter

import scala.collection.mutable.ArrayBuffer
import scala.reflect.ClassTag

/**
 * 矢量数据集网格切分
 */
abstract class VectorDataSetGridSplitProcess[Q, R, T](atlasVectorDataSet: AtlasVectorDataSet[Q, R, T],
                                                      dataLabel :  Option[Map[String, String]])(implicit classTag: ClassTag[T])
  extends AbstractAtlasUnitaryProcess[Q, R, T](atlasVectorDataSet, dataLabel)
    with AtlasVectorStatisticProcess
    with LazyLogging
    with AtlasVectorProcess {

  /**
   * These stay None until checkParams fills them from the params map.
   */
  var reComputeFieldOpt: Option[Array[String]] = None
  var codeFieldOpt: Option[String] = None
  var codeModeOpt: Option[Int] = None
  var codeParamOpt: Option[String] = None

  override def getResultAtlasDataSet[RQ, RR, RT](resultSchema: AtlasSchema,
                                                 params: Map[String, String])
                                                (implicit rtTag: ClassTag[RT]): AtlasDataSet[RQ, RR, RT] = {
    val resultVectorSchema = resultSchema.asInstanceOf[AtlasVectorSchema]

    val resultIndexMeta = getAtlasVectorIndexMetadata(params,
      resultVectorSchema)

    // Throws NotSupportException if no split mode was given or the mode is not supported.
    val gridTree = getGridTree()

    // The scale of the source CRS precision model goes to gridSplit unchanged.
    val scale = CrsUtils.getResultPrecisionModel(
      atlasVectorDataSet
        .getAtlasSchema
        .asInstanceOf[AtlasVectorSchema]
        .getCRS).getScale
    // The cast that follows requires gridSplit to return an AtlasVectorDataSet; the result then
    // gets a copy of the source statistics.
    val atlasDataSet = gridSplit[RQ, RR, RT](gridTree, scale, atlasVectorDataSet,
      resultVectorSchema,
      resultIndexMeta)
    // The result inherits a copy of the source's statistics. This cast requires the dataset
    // returned by gridSplit to be an AtlasVectorDataSet.
    atlasDataSet.asInstanceOf[AtlasVectorDataSet[RQ, RR, RT]]
      .setStaticMetadata(getResultStatisticMeta(params,
        resultSchema.asInstanceOf[AtlasVectorSchema]))
    atlasDataSet
  }

  /**
   * 获取结果索引信息
   */
  override def getAtlasVectorIndexMetadata(params: Map[String, String],
                                           resultSft: SimpleFeatureType): AtlasVectorIndexMetadata = {
    // The result is given fresh metadata with the flag set to false and an empty map; params and
    // resultSft are not read.
    new AtlasVectorIndexMetadata(false, Map())
  }

  override def checkParams(params: Map[String, String], resultName: AtlasDataName): Unit = {
    // Passes only when dataLabel is Some and its DATA_TYPE entry equals VECTOR or TABLE; a None
    // label or a missing entry throws.
    if(dataLabel.exists(_.get(DataManager.DATA_TYPE).exists(dt => DataType.VECTOR == dt || DataType.TABLE == dt))) {
      reComputeFieldOpt = params.getReComputeFields
      codeFieldOpt = params.getCodeField
      codeModeOpt = params.getSplitMode
      codeParamOpt = params.getCodeParam
    } else {
      val msg = s"不支持非空间图层进行数据切分！"
      throw NotSupportException(msg)
    }
  }

  /**
   * 获取结果统计信息
   */
  override def getResultStatisticMeta(params: Map[String, String],
                                      resultSchema: SimpleFeatureType): util.Map[String, Filter] = {
    // Ignores both arguments and returns a copy of the source dataset's statistics.
    atlasVectorDataSet.copyStatistic()
  }

  /**
   * split modes: 0:根据单边长 1:根据剖分层次(geosot)
   */
  private def getGridTree(): GridTree = {
    val gridTree = codeModeOpt match {
      case Some(SplitMode.DISTINCT_GRID) =>
        /**
         * 根据等边长网格划分(目前按照角度等分)
         */
        val distinctDegree = codeParamOpt.map(_.toDouble).get
        new GridTree(VectorDataSetGridSplitProcess.DEFAULT_GRID_START,
          GridTree.DIRECTION_RT,
          getBoundary(Map()),
          distinctDegree,
          distinctDegree)
      case Some(SplitMode.GEOSOT) =>
        /**
         * 根据geosot网格划分
         */
        val geosotLevel = codeParamOpt.map(_.toInt).get
        // A level missing from GEOSOT_GRID_MAP, such as 10, is rejected with a message that lists
        // every supported level.
        if (!VectorDataSetGridSplitProcess.GEOSOT_GRID_MAP.keySet.contains(geosotLevel)) {
          throw NotSupportException(s"不支持层级:$geosotLevel, 当前仅支持:${
            VectorDataSetGridSplitProcess
              .GEOSOT_GRID_MAP
              .keySet
              .mkString(",")
          } 级别")
        }

        // Level 14 gives width 2/60 ≈ 0.0333, used for both cell width and cell height.
        val gridWidth = VectorDataSetGridSplitProcess.GEOSOT_GRID_MAP(geosotLevel)
        new GridTree(VectorDataSetGridSplitProcess.DEFAULT_GRID_START,
          GridTree.DIRECTION_RT,
          getBoundary(Map()),
          gridWidth,
          gridWidth)
      // Any other mode number, such as 2, is rejected.
      case Some(splitMode) =>
        throw NotSupportException(s"不支持当前网格切分类型:$splitMode")
      case None =>

        throw NotSupportException(s"请输入网格切分类型!")
    }

    gridTree
  }

  /**
   * 获取切分边界
   */
  def getBoundary(params: Map[String, String]): Envelope

  override def isCreateNewDataSet: Boolean = true

  override def getResultAtlasSchema(params: Map[String, String], resultName: AtlasDataName): AtlasSchema = {
    // A var, because the schema is replaced when a code field is added.
    var originSchema = atlasVectorDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]
    val addField = new ArrayBuffer[(String, Class[_])]()

    // The code field is always added with type String; with no code field the schema keeps its
    // fields.
    if (codeFieldOpt.isDefined) {
      addField.append((codeFieldOpt.get, classOf[java.lang.String]))

      originSchema = AtlasVectorSchemaUtils.addField(originSchema, resultName, addField)
    }

    // The encode/decode round trip rebuilds the schema under resultName, whether or not a field
    // was added.
    AtlasVectorSchemas.decode(resultName, AtlasVectorSchemas.encode(originSchema))
  }

  /**
   * 网格数据切分
   */
  def gridSplit[RQ, RR, RT](gridTree: GridTree,
                        scale: Double,
                        dataSet: AtlasDataSet[Q, R, T],
                        resultSchema: AtlasVectorSchema,
                        vectorIndexMetadata: AtlasVectorIndexMetadata)(implicit rtTag: ClassTag[RT]): AtlasDataSet[RQ, RR, RT]

  /**
   * 生成数据集标签
   */
  override def generalLabels: Option[Map[String, String]] = {
    // The result is labelled VECTOR even when the input was labelled TABLE.
    val labels = Map[String, String](
      DataManager.DATA_TYPE -> DataManager.DataType.VECTOR
    )

    Some(labels)
  }
}

object VectorDataSetGridSplitProcess extends Serializable {
  val NAME = "grid-split"
  val ATLAS_GRID_SPLIT_MODE = "atlas.process.grid.split.mode"
  val ATLAS_RECOMPUTE_FIELDS = "atlas.process.grid.split.recompute.fields"
  val ATLAS_CODE_FIELD = "atlas.process.grid.split.code.field"
  val ATLAS_CODE_PARAM = "atlas.process.grid.split.code.param"
  val GF = new GeometryFactory()
  /**
   * Both grid modes anchor their cells at this (0, 0) point.
   */
  val DEFAULT_GRID_START: Point = GF.createPoint(new Coordinate(0, 0))
  /**
   * Maps each supported level to its cell width; for example, level 9 gives 1 and level 21 gives
   * 1/3600.
   */
  val GEOSOT_GRID_MAP = Map[Int, Double](7 -> 4,
    8 -> 2,
    9 -> 1,
    13 -> 4.0.toDouble / 60.toDouble,
    14 -> 2.0.toDouble / 60.toDouble,
    15 -> 1.toDouble / 60.toDouble,
    19 -> 4.toDouble / 3600.toDouble,
    20 -> 2.toDouble / 3600.toDouble,
    21 -> 1.toDouble / 3600.toDouble)

  /**
   * 网格切分模式
   */
  object SplitMode {
    val DISTINCT_GRID = 0
    val GEOSOT = 1
  }

  /**
   * Lets checkParams call these readers directly on the params map.
   */
  implicit class RichVectorSparkGridSplitParams(params: Map[String, String]) {
    /**
     * 获取切分后需要重新计算的字段列表
     */
    def getReComputeFields: Option[Array[String]] = {
      // Splits on commas without trimming, so "a, b" yields "a" and " b".
      params.get(ATLAS_RECOMPUTE_FIELDS)
        .map(_.split(","))
    }

    /**
     * 获取新增网格编码字段名称，如果设置则会在结果数据集新建一个字段名称为该字段
     */
    def getCodeField: Option[String] =
      params.get(ATLAS_CODE_FIELD)

    def getSplitMode: Option[Int] =
      // The value must be an integer: "1" selects GEOSOT, and "x" throws NumberFormatException.
      params.get(ATLAS_GRID_SPLIT_MODE).map(_.toInt)

    def getCodeParam: Option[String] =
      params.get(ATLAS_CODE_PARAM)
  }

}
