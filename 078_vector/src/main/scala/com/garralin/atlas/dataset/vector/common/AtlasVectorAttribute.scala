/*
 * Describes one field of an ATLAS vector schema in a mutable case class, so one instance can be
 * filled and then widened in place. Both merge methods follow the same plan: an instance whose
 * bind and localName are both null counts as empty and takes every value from the source, while a
 * filled instance keeps its type and widens its limits. This lets several GeoTools descriptors or
 * other instances of this class be folded into one field definition that fits all of them.
 */
package com.garralin.atlas.dataset.vector.common

import java.util

import com.garralin.atlas.common.error.{NotEqualException, NotMatchException}
import org.geotools.feature.FeatureTypes
import org.opengis.feature.`type`.AttributeDescriptor

/**
  * 用于描述ATLAS格式的字段属性
  */
case class AtlasVectorAttribute(var bind: Class[_],
                                var localName: String,
                                var fieldLength: Int,
                                var minOccurs: Int,
                                var maxOccurs: Int,
                                var isNillable: Boolean,
                                var userdata: util.Map[Object, Object],
                                var defaultValue: Object)
{
  /**
    * 合并属性
    */
  def mergeDescriptor(attributeDescriptor: AttributeDescriptor): Unit = {
    //如果是新建的空属性，直接赋值
    if(bind == null && localName == null) {
      bind = attributeDescriptor.getType.getBinding
      localName = attributeDescriptor.getLocalName
      fieldLength = FeatureTypes.getFieldLength(attributeDescriptor)
      minOccurs = attributeDescriptor.getMinOccurs
      maxOccurs = attributeDescriptor.getMaxOccurs
      isNillable = attributeDescriptor.isNillable
      userdata.putAll(attributeDescriptor.getUserData)
      defaultValue = attributeDescriptor.getDefaultValue
    } else {
      //判断能不能添加(数据类型必须完全一致)
      if(!attributeDescriptor.getType.getBinding.equals(bind)) {
        val msg = s"添加的数据类型与已有的数据类型不匹配! ${attributeDescriptor.getType.getBinding} vs ${bind}"
        throw NotMatchException(msg)
      }

      //更新属性
      fieldLength = Math.max(FeatureTypes.getFieldLength(attributeDescriptor), fieldLength)
      minOccurs = Math.min(attributeDescriptor.getMinOccurs, minOccurs)
      maxOccurs = Math.max(attributeDescriptor.getMaxOccurs, maxOccurs)
      // The field becomes nillable if either side allows null, while the default value is simply
      // taken from the newest source.
      isNillable = attributeDescriptor.isNillable || isNillable
      defaultValue = attributeDescriptor.getDefaultValue
    }
    // User data is merged in either branch, and keys from the incoming descriptor overwrite equal
    // keys already held.
    userdata.putAll(attributeDescriptor.getUserData)
  }

  /**
    * 合并属性
    */
  def mergeVectorAttribute(atlasVectorAttribute: AtlasVectorAttribute): Unit = {
    if(bind == null && localName == null) {
      // A null argument leaves this instance unchanged in both the empty and filled cases.
      if(atlasVectorAttribute != null) {
        bind = atlasVectorAttribute.bind
        localName = atlasVectorAttribute.localName
        isNillable = atlasVectorAttribute.isNillable
        fieldLength = atlasVectorAttribute.fieldLength
        minOccurs = atlasVectorAttribute.minOccurs
        maxOccurs = atlasVectorAttribute.maxOccurs
        userdata.putAll(atlasVectorAttribute.userdata)
        defaultValue = atlasVectorAttribute.defaultValue
      }
    } else {
      if(atlasVectorAttribute != null) {
        //是否是相同的类型
        if(!atlasVectorAttribute.bind.equals(bind)) {
          val msg = s"添加的数据类型与已有的数据类型不匹配! ${atlasVectorAttribute.bind} vs ${bind}"
          throw NotEqualException(msg)
        }

        fieldLength = Math.max(atlasVectorAttribute.fieldLength, fieldLength)
        minOccurs = Math.min(atlasVectorAttribute.minOccurs, minOccurs)
        maxOccurs = Math.max(atlasVectorAttribute.maxOccurs, maxOccurs)
        isNillable = atlasVectorAttribute.isNillable || isNillable
        userdata.putAll(atlasVectorAttribute.userdata)
        defaultValue = atlasVectorAttribute.defaultValue
      }
    }
  }
}
