/*
 * Writes a stream of features out as the three parts of a shapefile: a dbf attribute table, a shp
 * geometry file and a shx index. The auxiliary constructor takes all inputs and outputs and then
 * runs init, which reads the whole input, writes every header and keeps the features in memory.
 * Each call to next then writes one geometry record and one dbf row, so the files are filled only
 * as the caller iterates. close closes the three outputs.
 */
package com.garralin.atlas.data.vector.shapefile.common

import java.nio.charset.Charset

import com.garralin.atlas.common.error.IoException
import com.garralin.atlas.common.io.StandardOutput
import com.garralin.atlas.data.vector.common.feature.sf.{SimpleFeatureBuilderUtils, Transform}
import com.garralin.atlas.data.vector.common.feature.sft.RichSimpleFeatureType
import com.garralin.atlas.data.vector.shapefile.common.dbf.{DbaseFileHeader, DbaseFileWriter}
import com.garralin.atlas.data.vector.shapefile.common.shp.{ShpHeader, ShpWriter}
import org.geotools.feature.simple.SimpleFeatureBuilder
import org.locationtech.jts.geom.Geometry
import org.opengis.feature.simple.SimpleFeatureType

import scala.collection.JavaConverters._
import org.opengis.feature.simple.SimpleFeature

import scala.util.Try

class ShapeFileWriteIterator extends Iterator[SimpleFeature] with AutoCloseable {

  private var sft: SimpleFeatureType = _
  private var transformSft: SimpleFeatureType = _
  private var rawGeoIndex:Int = -1
  private var transformGeoIndex:Int = -1
  private var data: Iterator[SimpleFeature] = _
  private var charset: Charset = _

  private var dbfWriter:DbaseFileWriter = _
  private var shpWriter:ShpWriter = _

  private var shpHeader:ShpHeader = _
  private var shxHeader:ShpHeader = _

  private var dbfOutput: StandardOutput = _
  private var shpOutput: StandardOutput = _
  private var shxOutput: StandardOutput = _

  private var shpIndex  = 0
  private var shapeCount = -1

  def this(sft: SimpleFeatureType,
            transformSft: SimpleFeatureType,
            data: Iterator[SimpleFeature],
            dbfOutput: StandardOutput,
            shpOutput: StandardOutput,
            shxOutput: StandardOutput,
            charset: Charset) {
    this()
    this.sft = sft
    this.transformSft = transformSft
    this.rawGeoIndex = this.sft.indexOf(RichSimpleFeatureType(this.sft).getGeomField)
    this.transformGeoIndex = this.transformSft.indexOf(RichSimpleFeatureType(this.transformSft).getGeomField)
    this.data = data
    this.charset = charset
    this.dbfOutput = dbfOutput
    this.shpOutput = shpOutput
    this.shxOutput = shxOutput

    init()
  }

  private def init(): Unit ={
    // Headers are written at the start of each output, so every stream must still be at position
    // 0, or an IoException is thrown.
    if(dbfOutput.position() != 0) {
      val msg = s"必须从位置:0 开始写入dbf文件"
      throw IoException(msg)
    }
    if(shpOutput.position() != 0){
      val msg = s"必须从位置:0 开始写入shp文件"
      throw IoException(msg)
    }
    if(shxOutput.position() != 0){
      val msg = s"必须从位置:0 开始写入shx文件"
      throw IoException(msg)
    }

    shpWriter = new ShpWriter

    //结构不同时先按目标结构转换要素
    val dataSeq =
      // The shp and shx headers need every feature before any record is written, so the input is
      // fully drained into an array. Features are rebuilt against transformSft only when the two
      // types differ.
      if(sft == transformSft) data.toArray
      else {
        val simpleFeatureBuilder = new SimpleFeatureBuilder(transformSft)
        val transform = Transform.getTransform(sft, transformSft)
        data.map(sf => {
          SimpleFeatureBuilderUtils.createSimpleFeature(
            simpleFeatureBuilder,
            transform.eval(sf.getAttributes.asScala),
            sf.getID
          )
        }).toArray
      }

    val tupleHeader = shpWriter.writeHeaders(dataSeq, shpOutput, shxOutput)
    shpHeader = tupleHeader._1
    shxHeader = tupleHeader._2

    //计算要素总数
    shapeCount = ((shxHeader.getFileLength - 100) / 8).asInstanceOf[Int]

    val dbfFileHeader = DbaseFileHeader(
      transformSft,
      charset,
      shapeCount
    )
    dbfWriter = new DbaseFileWriter(dbfFileHeader, charset)
    dbfWriter.writerHeader(dbfOutput)

    // Later calls to next read the materialized (and possibly transformed) features, not the
    // drained original iterator.
    this.data = dataSeq.toIterator
  }

  def getShpIndex: Int = shpIndex

  /**
   * Returns percent written, truncated toward zero, e.g. 3 of 8 gives 37. An empty set reports
   * 100, which also avoids dividing by zero.
   */
  def getProcess: Int = {
    if(shapeCount == 0)
      100
    else if(shpIndex == 0)
      0
    else
      (shpIndex * 100.0 / shapeCount).asInstanceOf[Int]
  }

  override def hasNext(): Boolean = data.hasNext

  /**
   * The shp record and dbf row go out together for each feature. shpIndex is raised only after
   * both, so the first record is written with index 0.
   */
  override def next(): SimpleFeature = {
    val sf = data.next()

    //写入shp
    shpWriter.writeGeometry(
      shpOutput,
      shxOutput,
      shpIndex,
      shpHeader.getShapeType,
      sf.getDefaultGeometry.asInstanceOf[Geometry]
    )
    //写入dbf
    dbfWriter.write(sf.getAttributes.asScala, transformGeoIndex, dbfOutput)
    
    shpIndex += 1
    sf
  }

  override def close(): Unit = {
    // Each close runs in its own Try, so a failure on one output still lets the others close, and
    // errors are discarded.
    Try({
      if(dbfOutput != null) dbfOutput.close()
    })
    Try({
      if(shpOutput != null) shpOutput.close()
    })
    Try({
      if(shxOutput != null) shxOutput.close()
    })
  }

}

object ShapeFileWriteIterator {
  def apply(sft: SimpleFeatureType,
            transformSft: SimpleFeatureType,
            data: Iterator[SimpleFeature],
            dbfOutput: StandardOutput,
            shpOutput: StandardOutput,
            shxOutput: StandardOutput,
            charset: Charset): ShapeFileWriteIterator = new ShapeFileWriteIterator(sft, transformSft, data, dbfOutput, shpOutput, shxOutput, charset)
}
