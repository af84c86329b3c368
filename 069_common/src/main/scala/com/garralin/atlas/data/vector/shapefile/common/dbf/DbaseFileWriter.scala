package com.garralin.atlas.data.vector.shapefile.common.dbf

import java.nio.charset.{Charset, StandardCharsets}
import java.util.{Calendar, Date, TimeZone}

import com.garralin.atlas.common.error.{NotMatchException, NotSupportException}
import com.garralin.atlas.common.io.StandardOutput
import com.garralin.atlas.data.vector.shapefile.common.dbf.field.DbaseFieldFormatter

/**
 * dbf table writer
 */
class DbaseFileWriter(header:DbaseFileHeader,
                      charset: Charset = StandardCharsets.UTF_8,
                      timeZone: TimeZone = TimeZone.getDefault) {

  private val nullValues: Array[Array[Byte]] = init()
  private val formatter: DbaseFieldFormatter = new DbaseFieldFormatter(charset,timeZone)

  private def init(): Array[Array[Byte]]={
    val tempValues: Array[Array[Byte]] = new Array[Array[Byte]](header.getNumFields)
    for (index <- 0 until tempValues.size) {
      val fieldType: Char = header.getFieldType(index)
      val value: Char = fieldType match {
          case DbaseFileHeader.C | DbaseFileHeader.C_LOWER => '\u0000'
          case 'M' | 'G' => '\u0000'
          case DbaseFileHeader.L | DbaseFileHeader.L_LOWER => '?'
          case DbaseFileHeader.N | DbaseFileHeader.N_LOWER | DbaseFileHeader.F | DbaseFileHeader.F_LOWER => '*'
          case DbaseFileHeader.D | DbaseFileHeader.D_LOWER => '0'
          case DbaseFileHeader.AT => '\u0000'
          case _ => '0'
      }
      tempValues(index) = Array.fill[Byte](header.getFieldLength(index))(value.toByte)
    }
    tempValues
  }

  /**
   * 写入表头内容
   * @param standardOutput
   */
  def writerHeader(standardOutput: StandardOutput):Unit = {
    header.writeHeader(standardOutput)
  }

  /**
   * 写入字段值
   * @param values 值集合，不要忘了空间字段占位
   * @param standardOutput 标准输出接口
   */
  def write(values:Seq[Any],
            geometryIndex:Int,
            standardOutput: StandardOutput):Unit= {
    if((values.length -1) != header.getNumFields)
      throw NotMatchException(s"输入的值数量与字段数量不匹配, 输入个数${values.length -1}, 期望${header.getNumFields}")

    //write deletion marker (space: record not deleted)
    standardOutput.write(32.toByte)

    var bytes: Array[Byte] = null
    var fieldIndex = 0
    //写入内容
    //写入的内容都需要知道fieldLength,所以可以统一操作
    for(i<- values.indices){
      if(i != geometryIndex){
        if(values(i) == null)
          bytes = nullValues(fieldIndex)
        else
        {
          bytes = fieldBytes(values(i), fieldIndex)
          // 写入值进行保护, 当输入值的长度与字段长度不匹配时, 写入空值
          if(bytes.length!=nullValues(fieldIndex).length) {
            bytes = nullValues(fieldIndex)
          }
        }

        standardOutput.write(bytes)
        fieldIndex +=1
      }
    }
  }

  def fieldBytes(value:Any,col:Int):Array[Byte]={
    val fieldLen: Int = header.getFieldLength(col)
    val fieldType: Char = header.getFieldType(col)
    val str:String = fieldType match {
      case DbaseFileHeader.C | DbaseFileHeader.C_LOWER =>
        formatter.getFieldString(fieldLen,value.toString)
      case DbaseFileHeader.L | DbaseFileHeader.L_LOWER=>
        value match {
          case b:Boolean=>
            if(b) "T" else "F"
          case _=>
            "?"
        }
      case 'M' | 'G' =>
        formatter.getFieldString(fieldLen,value.toString)
      case DbaseFileHeader.N | DbaseFileHeader.N_LOWER =>
        formatter.getFieldString(fieldLen, header.getFieldDecimalCount(col), value.asInstanceOf[java.lang.Number])
      case DbaseFileHeader.F | DbaseFileHeader.F_LOWER =>
        formatter.getFieldString(fieldLen, header.getFieldDecimalCount(col), value.asInstanceOf[java.lang.Number])
      case DbaseFileHeader.D | DbaseFileHeader.D_LOWER =>value match {
            case calendar: Calendar =>
              formatter.getFieldString(calendar.getTime())
            case _ =>
              formatter.getFieldString(value.asInstanceOf[Date])
          }
      case DbaseFileHeader.AT =>
        formatter.getFieldStringDateTime(value.asInstanceOf[Date])
      case _ =>
        throw NotSupportException(s"不支持的字段类型:${fieldType}")
    }
    str.getBytes(charset.name())
  }
}

object DbaseFileWriter{
  def apply(header: DbaseFileHeader,
            charset: Charset,
            timeZone: TimeZone): DbaseFileWriter=
    new DbaseFileWriter(header,charset,timeZone)
}
