/*
 * Reads ESRI shapefile (.shp) records one at a time as an iterator, turning each record into a
 * ShpRow holding its record number and a JTS geometry. Construction runs init, which takes the
 * header either from the stream or from a caller-supplied ShpHeader, and picks a deserializer
 * matching the file's shape dimension. Each next call reads a big-endian record header, then hands
 * the little-endian content to that deserializer. When a ShxReader is given, next seeks to each
 * record's indexed offset instead of reading records back to back.
 */
package com.garralin.atlas.data.vector.shapefile.common.shp

import java.nio.{ByteBuffer, ByteOrder}

import com.garralin.atlas.common.io.{RichStandardInput, StandardInput}
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.vector.serialization.common.{GeometryDeserializer, GeometryDeserializerFactory, GeometryType}
import com.garralin.atlas.data.vector.serialization.esri.shapefile.ShpGeometryDeserializer
import com.garralin.atlas.data.vector.shapefile.common.shp.row.ShpRow
import org.locationtech.jts.geom.GeometryFactory

/**
 *
 * @param standardInput 一定是从文件起始位置开始
 */
class ShpReader(var standardInput: StandardInput,existHeader:ShpHeader,existShxReader: ShxReader) extends LazyLogging with Iterator[ShpRow] with AutoCloseable {
  private val gf = new GeometryFactory()
  private var deserializer:GeometryDeserializer = _
  private var header:ShpHeader = _
  private var fileLength: Long = -1L
  private var fileShapeType = GeometryType.UNDEFINED
  //-1表示不使用shx索引
  protected var currentIndex = -1

  // Runs in the constructor, so the header, file length and deserializer are set before hasNext or
  // next is called.
  init()

  def init():Unit = {
    //读取文件头
    if(existHeader == null){
      header = ShpHeader()
      header.read(standardInput)
      fileShapeType = header.getShapeType
      fileLength = header.getFileLength
    }else{
      header = existHeader
      fileShapeType = header.getShapeType
      fileLength = header.getFileLength

      //确保文件指针偏移到100字节位置
      if(standardInput.position() !=100) standardInput.seek(100)
    }

    // Index 0 turns on shx-driven seeking in next.
    if(existShxReader != null) currentIndex = 0

    deserializer = GeometryDeserializerFactory.getDeserializer(Map(
      GeometryDeserializer.DESERIALIZER->"shp",
      ShpGeometryDeserializer.LAYER_DIMENSION -> GeometryType.getGeometryDimension(fileShapeType).toString
    ))
  }

  override def hasNext: Boolean = {
    // Iteration ends by stream position against the header's file length, whether or not an shx
    // index is used.
    if(fileLength > standardInput.position() + 1)
      true
    else
      false
  }

  override def next(): ShpRow = {
    if(currentIndex>=0){
      val shxItem = existShxReader.getOffsetAndSize(currentIndex)
      standardInput.seek(shxItem.offset)
      currentIndex +=1
    }

    val recordNumber = RichStandardInput(standardInput).readInt(ByteOrder.BIG_ENDIAN)
    //方便读取数据，记录长度使用字节长度
    val recordLength = RichStandardInput(standardInput).readInt(ByteOrder.BIG_ENDIAN) * 2
    // Rejects lengths that would read past the file end before allocating the array.
    if(recordLength < 0 || recordLength > fileLength - standardInput.position()){
      throw new IllegalStateException(s"shp记录[$recordNumber]长度不合法: $recordLength")
    }

    //读取byte数组
    val bytes = new Array[Byte](recordLength)
    standardInput.read(bytes)

    val byteBuffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
    // Consumes the record's shape type, leaving the buffer at the geometry bytes for the
    // deserializer.
    val recordType = byteBuffer.getInt()
    new ShpRow(recordNumber,deserializer.deserializer(byteBuffer,recordType,gf))
  }

  override def close(): Unit = {
    standardInput.close()
  }
}

object ShpReader{
  def apply(standardInput: StandardInput,existHeader:ShpHeader,existShxReader: ShxReader): ShpReader = new ShpReader(standardInput,existHeader,existShxReader)

  def apply(standardInput: StandardInput): ShpReader = new ShpReader(standardInput,null,null)

  def apply(standardInput: StandardInput,existHeader:ShpHeader): ShpReader = new ShpReader(standardInput,existHeader,null)

  def apply(standardInput: StandardInput,existShxReader: ShxReader): ShpReader = new ShpReader(standardInput,null,existShxReader)
}
