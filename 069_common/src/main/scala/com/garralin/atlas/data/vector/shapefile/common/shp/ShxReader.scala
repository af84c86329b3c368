/*
 * Parses a shapefile index (.shx) into an array of big-endian ints and returns, for each record,
 * its byte offset and its stored length. Parsing runs only in the stream constructor: it reads the
 * header length field, works out the body size, and reads the body as pairs of ints. The no-arg
 * constructor leaves an empty index. The companion object writes the parsed state to JSON and
 * reads it back, so a reader can be rebuilt without the stream.
 */
package com.garralin.atlas.data.vector.shapefile.common.shp

import java.nio.ByteOrder

import com.garralin.atlas.common.error.{NoExpectException, NotSupportException}
import com.garralin.atlas.common.io.{RichStandardInput, StandardInput}
import com.garralin.atlas.common.time.AtlasTimer
import org.json4s._
import org.json4s.JsonDSL._
import org.json4s.jackson.Serialization

/**
 *
 * 解析shx文件，返回每条记录的偏移量和记录长度
 *
 */
class ShxReader extends Serializable {
  //文件索引byte长度
  private var shxFileLength: Int = 0
  //shx数据的输入流
  @transient private var standardInput: StandardInput = _
  //索引数组
  private var shxIndex = Array[Int]()
  //shp是否为空文件
  private var shxIsEmpty: Boolean = false

  //记录总数
  lazy val recodeCount: Int = shxIndex.length / 2

  def this(@transient standardInput: StandardInput) {
    this()
    if (null != standardInput) {
      this.standardInput = standardInput
      // parse returns true only for an empty body; a null stream skips parsing and leaves zero
      // records with isEmpty false.
      shxIsEmpty = parse()
    }
  }

  private def parse(): Boolean = {
    //跳过不需要的Byte
    standardInput.skip(24)

    //获取文件大小
    val fileLength = standardInput.readInt(ByteOrder.BIG_ENDIAN).toLong * 2 - 100
    // The header length counts 16-bit words, and toLong keeps the doubling from overflowing; e.g.
    // field 58 gives 58*2-100 = 16 body bytes.
    if (fileLength < 0 || fileLength > Int.MaxValue)
      throw NoExpectException("文件头中记录的文件长度无效!")
    shxFileLength = fileLength.toInt

    //跳过不需要的Byte
    standardInput.skip(72)

    //判断是否为空文件
    if (shxFileLength == 0)
      return true
    //这里之所以要除以4，因为文件记录的是总字节数，但是文件索引的单位是2byte。所以记录的索引总数为shxFileLength/2，而数组的是shxFileLength个byte，所以需要除以4.
    if (shxFileLength % 4 != 0)
      throw NoExpectException("文件索引的字节数必须为4的倍数!")

    // Each record is two 4-byte ints, so 16 body bytes give 4 ints and 2 records.
    val shxIndexLength = shxFileLength / 4
    shxIndex = standardInput.readIntArray(shxIndexLength, ByteOrder.BIG_ENDIAN)
    false
  }

  def isEmpty: Boolean = {
    shxIsEmpty
  }

  def getRecodeCount: Int = {
    recodeCount
  }

  /**
   * 获取所有的要素偏移量和字节数
   */
  def getOffsetAndSizes: Iterator[ShxItem] = {
    val shxItems = new Array[ShxItem](recodeCount)
    var index = 0
    while (index < recodeCount) {
      // The first int of a pair is an offset in 16-bit words and is doubled to bytes (50 becomes
      // 100); the second int is passed on unchanged.
      shxItems(index) = ShxItem(shxIndex(2 * index) * 2, shxIndex(2 * index + 1))
      index += 1
    }
    shxItems.iterator
  }

  /**
   * 获取某个要素的偏移量和字节数(要素编号从0开始)
   *
   * @param index 要素编号(实际编号，从recordmumber-1开始)
   */
  def getOffsetAndSize(index: Int): ShxItem = {
    // There is no bounds check: an index outside 0 to recodeCount-1 throws
    // ArrayIndexOutOfBoundsException.
    ShxItem(shxIndex(2 * index) * 2, shxIndex(2 * index + 1))
  }
}

object ShxReader extends Serializable {
  def apply(standardInput: StandardInput): ShxReader = new ShxReader(standardInput)

  /**
   * ShxReader的json4s自定义序列化类
   */
  class ShxReaderSerializer extends CustomSerializer[ShxReader](implicit formats => (
    {
      // The match needs these three fields first and in this order, as the encoder below writes
      // them; any further fields are ignored.
      case JObject(("shxFileLength", JInt(shxFileLength)) ::
        ("shxIndex", JArray(shxIndex)) ::
        ("shxIsEmpty", JBool(shxIsEmpty)) :: _) =>
        // recodeCount is lazy, so setting shxIndex before the count is first read makes the count
        // follow the restored index.
        val shxReader = new ShxReader()
        shxReader.shxFileLength = shxFileLength.toInt
        // Every element must extract as an integer or NotSupportException is thrown; toInt
        // truncates values beyond Int range.
        shxReader.shxIndex = shxIndex.map(jValue => {
          val intOpt = jValue.extractOpt[BigInt]
          if (intOpt.isEmpty)
            throw NotSupportException("无法获取结果中的int值")
          intOpt.get.toInt
        }).toArray
        shxReader.shxIsEmpty = shxIsEmpty
        shxReader
    },
    {
      case x: ShxReader =>
        ("shxFileLength" -> x.shxFileLength) ~
          ("shxIndex" -> x.shxIndex.toList) ~
          ("shxIsEmpty" -> x.shxIsEmpty)

    }))

  /**
   * 将ShxReader序列化成字符串
   */
  def serialize(shxReader: ShxReader): String = {
    implicit val formats = org.json4s.DefaultFormats + new ShxReaderSerializer()
    var result: String = null
    // costTime is given the block to run and time; the result is taken out through the var.
    AtlasTimer.costTime("SHX序列化耗时", {
      result = Serialization.write(shxReader)
    })
    result
  }

  /**
   * 将shxReader的字符串反序列化成ShxReader对象
   */
  def deserialize(shxReaderString: String): ShxReader = {
    implicit val formats = org.json4s.DefaultFormats + new ShxReaderSerializer()
    var shxReader: ShxReader = null
    AtlasTimer.costTime("SHX反序列化耗时", {
      shxReader = Serialization.read[ShxReader](shxReaderString)(formats, manifest[ShxReader])
    })
    shxReader
  }
}
