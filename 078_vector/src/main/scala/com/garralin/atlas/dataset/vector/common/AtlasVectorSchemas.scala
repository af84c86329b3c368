/*
 * Turns an AtlasVectorSchema into one string and back: each part is written as a fixed-width hex
 * length followed by its text, and decoding walks an offset through the same parts in the same
 * order. Names carry a 4-character length and feature types an 8-character one. Sub feature types
 * come last with no count, so the decoder keeps reading them until the string ends. Every method
 * runs its work inside AtlasTimer.costTime and returns what the block left in a local var.
 */
package com.garralin.atlas.dataset.vector.common

import java.util.Objects

import com.garralin.atlas.common.time.AtlasTimer
import com.garralin.atlas.common.utils.{CollectionUtils, StringUtils}
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.vector.common.feature.sft.deencode.SimpleFeatureTypes
import org.apache.commons.lang3.{StringUtils => LangStringUtils}
import org.opengis.feature.simple.SimpleFeatureType

/**
 * 工具类
 */
object AtlasVectorSchemas {
  /**
    * sft sequence serialization
    *
    * @param sft
    * @return
    */
  def encodeSft(sft: SimpleFeatureType): String = {
    var sftString: String = null

    AtlasTimer.costTime("sft序列化耗时") {
      val serializeName = sft.getName.toString
      val serializeSft = SimpleFeatureTypes.encodeType(sft, includeUserData = true)
      // Layout is a 4-character hex length of the type name, then the name, then the encoded type
      // with its user data. The spec has no length of its own and runs to the end of the string.
      // The name length is narrowed to a Short, so names must stay within that range.
      sftString = StringUtils.hexEncodeFormat(serializeName.length.toShort) + serializeName + serializeSft
    }
    sftString
  }

  /**
    * sft sequence deserialization
    *
    * @param string
    * @return
    */
  def decodeSft(string: String): SimpleFeatureType = {
    var sft: SimpleFeatureType = null

    AtlasTimer.costTime("sft反序列化耗时") {
      // For a name of 10 characters, the 4 hex characters encode 10, the name fills offsets 4 to
      // 14, and the spec is everything from 14 on.
      val nameLength = StringUtils.hexDecodeShortFormat(LangStringUtils.substring(string, 0, 4))
      val serializeName = LangStringUtils.substring(string, 4, nameLength + 4)
      val sftString = LangStringUtils.substring(string, nameLength + 4)
      sft = SimpleFeatureTypes.createType(serializeName, sftString)
    }
    sft
  }

  /**
    * AtlasVectorSchema sequence serialization
    *
    * @param atlasVectorSchema 对象
    * @return
    */
  def encode(atlasVectorSchema: AtlasVectorSchema): String = {
    var avsString: String = null

    AtlasTimer.costTime("avs序列化耗时") {
      val dataName = atlasVectorSchema.dataName
      val serializeName = AtlasDataName.serializable(dataName)

      val originDataName = atlasVectorSchema.getOriginDataName
      // A null origin is written as the serialized empty name, so after decode the origin is a
      // deserialized value rather than null.
      val serializeOriginName = if(Objects.nonNull(originDataName)){
        AtlasDataName.serializable(originDataName)
      } else {
        AtlasDataName.serializable(AtlasDataName("",""))
      }

      val serializeSft = encodeSft(atlasVectorSchema.getSimpleFeatureType)

      val sb: StringBuilder = new StringBuilder()
      // Lengths count String characters, which matches the substring offsets that decode uses.
      // Names take Short prefixes and feature types Int prefixes, and decode reads them with the
      // same widths in this order.
      sb.append(StringUtils.hexEncodeFormat(serializeName.length.toShort)).append(serializeName)
        .append(StringUtils.hexEncodeFormat(serializeOriginName.length.toShort)).append(serializeOriginName)
        .append(StringUtils.hexEncodeFormat(serializeSft.length)).append(serializeSft)

      // Each sub type gets its own 8-character length prefix. When nonEmpty is false, nothing
      // follows the main type.
      if(CollectionUtils.nonEmpty(atlasVectorSchema.getSimpleFeatureTypes)){
        for(i <- atlasVectorSchema.getSimpleFeatureTypes.indices){
          val serializeSubSft = encodeSft(atlasVectorSchema.getSimpleFeatureTypes.apply(i))
          sb.append(StringUtils.hexEncodeFormat(serializeSubSft.length)).append(serializeSubSft)
        }
      }

      avsString = sb.toString()
    }

    avsString
  }

  def decode(schemaString: String): AtlasVectorSchema = {
    var avs: AtlasVectorSchema = null

    AtlasTimer.costTime("avs反序列化耗时") {
      var offset = 0

      // Offsets for a 12-character name and an 8-character origin: the name sits at 4..16, the
      // origin length at 16..20, the origin at 20..28, the main type length at 28..36, and the
      // main type starts at 36.
      val dataNameLength = StringUtils.hexDecodeShortFormat(LangStringUtils.substring(schemaString, offset, offset + 4))
      offset += 4
      val serializeName = LangStringUtils.substring(schemaString, offset, offset + dataNameLength.toInt)
      offset += dataNameLength.toInt
      val atlasDataName = AtlasDataName.deserializable(serializeName)

      val originNameLength = StringUtils.hexDecodeShortFormat(LangStringUtils.substring(schemaString, offset, offset + 4))
      offset += 4
      val originName = LangStringUtils.substring(schemaString, offset, offset + originNameLength.toInt)
      offset += originNameLength.toInt
      val originDataName = AtlasDataName.deserializable(originName)

      val sftLength = StringUtils.hexDecodeIntFormat(LangStringUtils.substring(schemaString, offset, offset + 8))
      offset += 8
      val mainSftString = LangStringUtils.substring(schemaString, offset, offset + sftLength)
      offset += sftLength
      val mainSft = decodeSft(mainSftString)

      val sftSeq = scala.collection.mutable.Buffer[SimpleFeatureType]()
      // There is no count of sub types, so all characters left after the main type are parsed as
      // length-prefixed sub types until the offset reaches the end.
      while(offset < schemaString.length){
        val subSftLength = StringUtils.hexDecodeIntFormat(LangStringUtils.substring(schemaString, offset, offset + 8))
        offset += 8
        val subSftString = LangStringUtils.substring(schemaString, offset, offset + subSftLength)
        sftSeq.append(decodeSft(subSftString))
        offset += subSftLength
      }

      // The schema takes the name that was stored in the string.
      avs = AtlasVectorSchema(atlasDataName)
      avs.setSimpleFeatureType(mainSft)
      avs.setSimpleFeatureTypes(sftSeq)
      avs.setOriginDataName(originDataName)
    }

    avs
  }

  /**
   * Parses the same layout as decode(schemaString), but the returned schema is named by
   * atlasDataName instead of the name stored in the string.
   */
  def decode(atlasDataName: AtlasDataName, schemaString: String): AtlasVectorSchema = {
    var avs: AtlasVectorSchema = null

    AtlasTimer.costTime("avs反序列化耗时") {
      var offset = 0

      val dataNameLength = StringUtils.hexDecodeShortFormat(LangStringUtils.substring(schemaString, offset, offset + 4))
      offset += 4
      val serializeName = LangStringUtils.substring(schemaString, offset, offset + dataNameLength.toInt)
      offset += dataNameLength.toInt
      val defaultDataName = AtlasDataName.deserializable(serializeName)

      val originNameLength = StringUtils.hexDecodeShortFormat(LangStringUtils.substring(schemaString, offset, offset + 4))
      offset += 4
      val originName = LangStringUtils.substring(schemaString, offset, offset + originNameLength.toInt)
      offset += originNameLength.toInt
      val originDataName = AtlasDataName.deserializable(originName)

      val sftLength = StringUtils.hexDecodeIntFormat(LangStringUtils.substring(schemaString, offset, offset + 8))
      offset += 8
      val mainSftString = LangStringUtils.substring(schemaString, offset, offset + sftLength)
      offset += sftLength
      val mainSft = decodeSft(mainSftString)

      val sftSeq = scala.collection.mutable.Buffer[SimpleFeatureType]()
      while(offset < schemaString.length){
        val subSftLength = StringUtils.hexDecodeIntFormat(LangStringUtils.substring(schemaString, offset, offset + 8))
        offset += 8
        val subSftString = LangStringUtils.substring(schemaString, offset, offset + subSftLength)
        sftSeq.append(decodeSft(subSftString))
        offset += subSftLength
      }

      avs = AtlasVectorSchema(atlasDataName)
      avs.setSimpleFeatureType(mainSft)
      avs.setSimpleFeatureTypes(sftSeq)
      avs.setOriginDataName(originDataName)
    }

    avs
  }
}
