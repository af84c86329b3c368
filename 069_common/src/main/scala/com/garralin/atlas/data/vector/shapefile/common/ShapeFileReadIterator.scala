/*
 * Turns paired shp and dbf row readers into an iterator of features of a target type. Each next()
 * takes one geometry row and one attribute row, puts the geometry first and the attributes after
 * it, and runs the values through a transform from the origin type to the target type.
 * setShapeIdRanges must be called before reading so that both readers and the progress total cover
 * the same ids.
 */
package com.garralin.atlas.data.vector.shapefile.common

import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.common.utils.number.NumberRange
import com.garralin.atlas.data.vector.common.feature.sf.{SimpleFeatureBuilderUtils, Transform}
import com.garralin.atlas.data.vector.shapefile.common.dbf.IndexDbaseFileReader
import com.garralin.atlas.data.vector.shapefile.common.shp.IndexShpFileReader
import org.apache.commons.lang3.exception.ExceptionUtils
import org.geotools.feature.simple.SimpleFeatureBuilder
import org.opengis.feature.simple.{SimpleFeature, SimpleFeatureType}

/**
 * shp文件读取迭代器
 */
class ShapeFileReadIterator(originSft: SimpleFeatureType,
                            targetSft: SimpleFeatureType,
                            shpReader:IndexShpFileReader,
                            dbaseReader: IndexDbaseFileReader
                           ) extends LazyLogging with Iterator[SimpleFeature] with AutoCloseable {

  import ShapeFileReadIterator._

  /**
   * Built once from the two types and reused for every row.
   */
  val transform: Transform = Transform.getTransform(originSft, targetSft)
  val sfb: SimpleFeatureBuilder = SimpleFeatureBuilderUtils.getSimpleFeatureBuilder(targetSft)
  var totalIds: Int = 0
  var readNum:Int =  0

  def setShapeIdRanges(shapeIdRanges: Array[NumberRange[Int]]):Unit = {
    // Sums end minus start over the ranges; for example, ranges 0–10 and 20–25 give 15.
    totalIds = shapeIdRanges.map(r=>r.endNumber - r.startNumber).sum
    shpReader.setShapeIdRanges(shapeIdRanges)
    if (dbaseReader != null)
      dbaseReader.setShapeIdRanges(shapeIdRanges)
  }

  // the dbf reader is advanced alongside, but only the shp reader decides
  override def hasNext: Boolean = {
    // Called for its effect on the attribute reader; its result is dropped.
    dbaseReader.hasNext
    shpReader.hasNext
  }

  override def next(): SimpleFeature = {
    readNum = readNum + 1
    val shpRow = shpReader.next()
    val dbfRow = dbaseReader.next()

    // A deleted or null attribute row adds no values, so only the geometry is passed on.
    val originValues = Array(shpRow.geometry) ++ (
      if (dbfRow != null && !dbfRow.deleted)
        dbfRow.values
      else
        Array.empty[Any]
      )

    val values = transform.eval(originValues)
    // The feature id joins the origin type name and the shape fid with a dot, for example
    // "roads.7".
    SimpleFeatureBuilderUtils.createSimpleFeature(sfb, values, originSft.getTypeName + FID_DELEIMITER + shpRow.fid.toString)
  }

  override def close(): Unit = {
    try {
      shpReader.close()
      logger.info(s"成功关闭shp文件流")
      dbaseReader.close()
      logger.info(s"成功关闭dbf文件流")
    } catch {
      // Any throwable raised while closing is logged as a warning and not rethrown.
      case throwable: Throwable =>
        logger.warn(s"关闭shapefile文件流异常:${ExceptionUtils.getRootCauseMessage(throwable)}")
    }

  }

  /**
   * Uses readNum minus one, so with totalIds 10 and six reads it returns 50.
   */
  def getProcess:Int={
    // With no ids set, progress reads as 100.
    if(totalIds==0)
      100
    else if (readNum == 0) {
      0
    } else {
      ((readNum -1) * 100.0 /totalIds).toInt
    }
  }

}

object ShapeFileReadIterator{
  private val FID_DELEIMITER = "."
  def apply(originSft: SimpleFeatureType,
            targetSft: SimpleFeatureType,
            shpReader: IndexShpFileReader,
            dbaseReader: IndexDbaseFileReader) =
    new ShapeFileReadIterator(originSft, targetSft, shpReader, dbaseReader)
}
