/*
 * Keeps a vector dataset's statistics as a map from statistic keys to GeoTools filters. A count is
 * stored as an equality filter on a count attribute, and a spatial extent as a spatial filter
 * holding a geometry literal. The implicit class writes these entries and reads them back as Long
 * and Geometry values through AtlasFilter. isExactStatistic decides whether a stored filter
 * already covers a new one. copy builds an independent map by round-tripping each filter through
 * ECQL text.
 */
package com.garralin.atlas.dataset.vector.statistic

import java.util
import com.garralin.atlas.common.error.{NotFoundException, VerificationException}
import com.garralin.atlas.data.common.dataset.AtlasStatistic
import com.garralin.atlas.data.vector.common.wkt.WktUtils
import com.garralin.atlas.dataset.common.statistic.AbstractAtlasStatistic
import com.garralin.atlas.filter.{AtlasFilter, StatisticFilter}
import org.apache.commons.lang3.StringUtils
import org.geotools.filter.{AttributeExpressionImpl, LiteralExpressionImpl}
import org.geotools.filter.spatial.{ContainsImpl, EqualsImpl}
import org.geotools.filter.text.ecql.ECQL
import org.locationtech.geomesa.filter.expression.FastPropertyIsEqualTo.FastIsEqualTo
import org.locationtech.jts.geom.{Geometry, GeometryFactory, GeometryUtils}
import org.opengis.filter.Filter

/**
 * 矢量数据统计信息
 **/
class AtlasVectorStatistic extends AbstractAtlasStatistic {
  /**
   * This is the live backing map. setStaticMetadata swaps in the caller's map as is, and
   * getStatisticMetadata returns this same instance, so removals made through it change this
   * statistic.
   */
  private var metadata: util.Map[String, Filter] = new util.HashMap[String, Filter]()

  def getStatisticMetadata = metadata

  def setStaticMetadata(metadata: util.Map[String, Filter]): Unit = {
    this.metadata = metadata
  }

  override def getStatistic(key: String): Option[Filter] = {
    // An absent key gives None; a key stored with a null value gives Some(null).
    if (metadata.containsKey(key)) Some(metadata.get(key))
    else None
  }

  override def putStatistic(key: String, filter: Filter): Filter = {
    metadata.put(key, filter)
    filter
  }

  //判断相同统计项
  override def isExactStatistic(newFilter: Filter, originFilter: Filter, ceilFlag: Boolean): Boolean = {
    // Returns true when the stored originFilter reaches at least as far as newFilter in the
    // direction ceilFlag selects. originFilter is cast to newFilter's operator family, and a
    // filter of any other family matches no case and raises a MatchError.
    val distinct = newFilter match {
      case filter: org.opengis.filter.BinaryComparisonOperator => {
        val newFilterExpression = AtlasFilter.simplyFilter(filter)
        val originFilterExpression = AtlasFilter.simplyFilter(
          originFilter.asInstanceOf[org.opengis.filter.BinaryComparisonOperator])

        // With ceilFlag, only upper bounds count. A new filter that is not an upper bound gives
        // false, and an origin that is not one gives true. Example: new count < 10 against stored
        // count <= 15 gives true, since 15 is not below 10; against stored count = 5 it gives
        // false.
        if(ceilFlag) {
          if(newFilterExpression.statisticFilter == StatisticFilter.EQUALS ||
            newFilterExpression.statisticFilter == StatisticFilter.LESS_THAN ||
            newFilterExpression.statisticFilter == StatisticFilter.LESS_THAN_OR_EQUAL_TO){
            // Both literals are compared as doubles parsed from their text, so a non-numeric
            // literal throws NumberFormatException.
            if(originFilterExpression.statisticFilter == StatisticFilter.EQUALS ||
              originFilterExpression.statisticFilter == StatisticFilter.LESS_THAN ||
              originFilterExpression.statisticFilter == StatisticFilter.LESS_THAN_OR_EQUAL_TO){
              //已有的范围须超过新的
              !(originFilterExpression.value.toString.toDouble < newFilterExpression.value.toString.toDouble)
            }
            else true
          }
          else false
        }
        else{
          // This mirrors the ceiling branch for lower bounds. Example: new count > 3 against
          // stored count >= 1 gives true, since 1 is not above 3.
          if(newFilterExpression.statisticFilter == StatisticFilter.EQUALS ||
            newFilterExpression.statisticFilter == StatisticFilter.GREATER_THAN ||
            newFilterExpression.statisticFilter == StatisticFilter.GREATER_THAN_OR_EQUAL_TO){
            if(originFilterExpression.statisticFilter == StatisticFilter.EQUALS ||
              originFilterExpression.statisticFilter == StatisticFilter.GREATER_THAN ||
              originFilterExpression.statisticFilter == StatisticFilter.GREATER_THAN_OR_EQUAL_TO){
              //已有的范围须超过新的
              !(originFilterExpression.value.toString.toDouble > newFilterExpression.value.toString.toDouble)
            }
            else true
          }
          else false
        }
      }
      case filter: org.opengis.filter.spatial.BinarySpatialOperator => {
        val newFilterExpression = AtlasFilter.bboxSimplyFilter(filter)
        val originFilterExpression = AtlasFilter.bboxSimplyFilter(
          originFilter.asInstanceOf[org.opengis.filter.spatial.BinarySpatialOperator])

        // For spatial filters only EQUALS and LESS_THAN are recognised. The two geometries must
        // nest, otherwise a VerificationException reports both as WKT.
        if(ceilFlag) {
          if(newFilterExpression.statisticFilter == StatisticFilter.EQUALS ||
            newFilterExpression.statisticFilter == StatisticFilter.LESS_THAN){
            if(originFilterExpression.statisticFilter == StatisticFilter.EQUALS ||
              originFilterExpression.statisticFilter == StatisticFilter.LESS_THAN){
              // Containment of the origin is tested first, so equal geometries give true here and
              // false in the lower-bound branch.
              val originGeometry = originFilterExpression.value.asInstanceOf[Geometry]
              val newGeometry =  newFilterExpression.value.asInstanceOf[Geometry]
              //已有的范围须全部包含新的
              if(originGeometry.contains(newGeometry)) true
              else if(newGeometry.contains(originGeometry)) false
              else {
                val msg = s"输入的空间范围${WktUtils.write(newFilterExpression.value.asInstanceOf[Geometry])}" +
                  s"与已有空间范围${WktUtils.write(originFilterExpression.value.asInstanceOf[Geometry])}必须互相包含!"
                throw VerificationException(msg)
              }
            }
            else true
          }
          else false
        }
        else{
          if(newFilterExpression.statisticFilter == StatisticFilter.EQUALS ||
            newFilterExpression.statisticFilter == StatisticFilter.GREATER_THAN){
            if(originFilterExpression.statisticFilter == StatisticFilter.EQUALS ||
              originFilterExpression.statisticFilter == StatisticFilter.GREATER_THAN){
              // Here true requires the new geometry to enclose the stored one.
              val originGeometry = originFilterExpression.value.asInstanceOf[Geometry]
              val newGeometry =  newFilterExpression.value.asInstanceOf[Geometry]
              //新范围须全部包含已有的
              if(originGeometry.contains(newGeometry)) false
              else if(newGeometry.contains(originGeometry)) true
              else {
                val msg = s"输入的空间范围${WktUtils.write(newFilterExpression.value.asInstanceOf[Geometry])}" +
                  s"与已有空间范围${WktUtils.write(originFilterExpression.value.asInstanceOf[Geometry])}必须互相包含!"
                throw VerificationException(msg)
              }
            }
            else true
          }
          else false
        }
      }
    }

    distinct
  }

  /**
   * Only the count and range keys have a comparison strategy; any other key raises
   * NotFoundException rather than returning false.
   */
  override def ceilIsExactStatistic(key: String): Boolean = {
    if(AtlasStatistic.COUNT == key) true
    else if(AtlasVectorStatistic.RANGE == key) true
    else{
      val msg = s"必须为当前键 $key 配置比较策略!"
      throw NotFoundException(msg)
    }
  }

  def copyStatistic(): util.Map[String, Filter] ={
    AtlasVectorStatistic.copy(metadata)
  }
}

object AtlasVectorStatistic{
  /**
   * 范围空间统计信息
   */
  val RANGE = "atlas.statistic.range"

  implicit class RichAtlasVectorStatistic(vectorStatistic: AtlasVectorStatistic) {
    def getCountStat: Option[Long] ={
      vectorStatistic.getStatistic(AtlasStatistic.COUNT)
        .map(f => {
          // The literal is parsed as a Long from its text, so a non-integer value throws.
          AtlasFilter.simplyFilter(f.asInstanceOf[org.opengis.filter.BinaryComparisonOperator]).value.toString.toLong
        })
    }

    def getRangeStat: Option[Geometry] ={
      vectorStatistic.getStatistic(AtlasVectorStatistic.RANGE)
        .map(f => {
          AtlasFilter.bboxSimplyFilter(
            f.asInstanceOf[org.opengis.filter.spatial.BinarySpatialOperator]).value.asInstanceOf[Geometry]
        })
    }

    def setCountStat(long: Long): Unit ={
      // The count is stored as an equality on the COUNT_KEY attribute, which getCountStat
      // simplifies back to the literal.
      vectorStatistic.putStatistic(AtlasStatistic.COUNT,
        new FastIsEqualTo(new AttributeExpressionImpl(AtlasStatistic.COUNT_KEY),new LiteralExpressionImpl(long.asInstanceOf[AnyRef])))
    }

    def setRangeStat(geomField: String, geometry: Geometry): Unit = {
      // A geometry with an empty envelope is stored as a 2-dimensional empty geometry from the
      // shared factory instead of the input itself.
      if(GeometryUtils.isEmptyEnvelope(geometry)){
        vectorStatistic.putStatistic(AtlasVectorStatistic.RANGE,
          new EqualsImpl(new AttributeExpressionImpl(geomField), new LiteralExpressionImpl(gf.createEmpty(2))))
      }else{
        vectorStatistic.putStatistic(AtlasVectorStatistic.RANGE,
          new EqualsImpl(new AttributeExpressionImpl(geomField), new LiteralExpressionImpl(geometry)))
      }
    }

    def removeCountStat(): Unit ={
      // Removes the entry directly from the live map returned by getStatisticMetadata.
      vectorStatistic.getStatisticMetadata.remove(AtlasStatistic.COUNT)
    }
  }

  val gf = new GeometryFactory()

  /**
   * Null or empty input gives an empty map. Otherwise each filter is rebuilt from its ECQL text,
   * so the copy shares no filter objects with the source.
   */
  def copy(metadata: util.Map[String, Filter]): util.Map[String, Filter] ={
    val nMetadata = new util.HashMap[String, Filter]()

    if(metadata != null && !metadata.isEmpty) {
      metadata.forEach((k,v)=>{
        val cqlString = ECQL.toCQL(v)
        // Text containing an empty polygon is not parsed back. Instead it is stored as a Contains
        // filter on the attribute shape with an empty 2-dimensional geometry, whatever operator
        // and attribute the source used.
        if(StringUtils.contains(cqlString, "POLYGON EMPTY")){
          val f = new ContainsImpl(new AttributeExpressionImpl("shape"),
            new LiteralExpressionImpl(new GeometryFactory().createEmpty(2)))
          nMetadata.put(k, f)
        }
        else
          nMetadata.put(k, ECQL.toFilter(cqlString))
      } )
    }

    nMetadata
  }
}
