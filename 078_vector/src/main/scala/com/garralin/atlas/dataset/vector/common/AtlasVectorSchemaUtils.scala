/*
 * Builds and rewrites vector dataset schemas. The main path is combineMultiSft: it merges the
 * non-geometry attributes of every feature type through distinctAttrDescriptor and applies a
 * column selection string. It then merges the geometry descriptors and stores the resulting type,
 * total count, geometry dimension and ranges back on the same schema. setSelectInfo does the same
 * for the first feature type alone, and lowerAttributeName lowercases every name in a type.
 * addField, insertFields and getDuplicate each return a new schema under a new name, rebuilt by an
 * encode-then-decode round trip.
 */
package com.garralin.atlas.dataset.vector.common

import java.util.ArrayList

import com.garralin.atlas.common.error.NotFoundException
import com.garralin.atlas.common.utils.{CollectionUtils, StringUtils => AtlasStringUtils}
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.vector.common.feature.sft.{SimpleFeatureTypeUtils, _}
import com.garralin.atlas.data.vector.common.jts.JTSUtils
import org.apache.commons.lang3.StringUtils
import org.geotools.feature.FeatureTypes
import org.locationtech.jts.geom.Geometry
import org.opengis.feature.`type`.{AttributeDescriptor, GeometryDescriptor}
import java.util.{HashMap => JMap, List => JList}

import org.opengis.feature.simple.SimpleFeatureType

import scala.collection.JavaConverters._
import scala.collection.mutable.ArrayBuffer

/**
 * AtlasVectorSchema辅助类
 */
object AtlasVectorSchemaUtils {

  /**
   * Key in the schema's user data that getIdentity reads.
   */
  val AVS_IDENTITY = "avs_identity"

  /**
   * Returns the schema unchanged and stores nothing under AVS_IDENTITY.
   */
  def addIdentity(avs: AtlasVectorSchema) = {
    avs
  }

  /**
   * The stored value goes through toString then toInt, so a non-numeric value throws
   * NumberFormatException, while a missing key throws NotFoundException.
   */
  def getIdentity(avs: AtlasVectorSchema): Int = {
    if(avs.getUserData.containsKey(AVS_IDENTITY)){
      return avs.getUserData.get(AVS_IDENTITY).toString.toInt
    }
    throw NotFoundException("未发现数据集结构的唯一标识")
  }

  /**
   * 合并多个sft
   * @param sfts simple feature type seq
   */
  def distinctAttrDescriptor(sfts: Seq[SimpleFeatureType]): Seq[AttributeDescriptor] = {
    // 获取所有属性并保证顺序
    val allAttributes = sfts.flatMap(_.getAttributeDescriptors.asScala
      .filter(p => !p.isInstanceOf[GeometryDescriptor]))
    // Names in order of first appearance, ignoring case: types with ("Name") and ("name", "id")
    // give the order name, id.
    val attrOrder = allAttributes.map(_.getLocalName.toLowerCase).distinct
    // Every name in attrOrder is a key here, so the lookup below always finds a group of at least
    // one descriptor.
    val sftMap = allAttributes.groupBy(_.getLocalName.toLowerCase())
    //合并属性
    attrOrder.map(descriptorName => {
      val attributeDescriptors: Seq[AttributeDescriptor] = sftMap(descriptorName)
      // Accumulator that starts from nulls and -1s and is filled in by the merges below.
      val atlasVectorAttribute = AtlasVectorAttribute(null, null, -1, -1, -1,
        false, new JMap[AnyRef, AnyRef], null)

      // On a sequential Seq, aggregate behaves as a left fold and the combine function is not
      // called. The seqop mutates and returns the same accumulator, so the code below reads
      // atlasVectorAttribute directly.
      attributeDescriptors.aggregate[AtlasVectorAttribute](atlasVectorAttribute)(
        (mid: AtlasVectorAttribute, attribute: AttributeDescriptor) => {
          mid.mergeDescriptor(attribute)
          mid
        },
        (pre: AtlasVectorAttribute, beh: AtlasVectorAttribute) => {
          pre.mergeVectorAttribute(beh)
          pre
        }
      )
      // The merged descriptor takes the lowercased key, so output names are lowercase whatever the
      // source casing was.
      SimpleFeatureTypeUtils.createAttributeDescriptor(
        descriptorName, atlasVectorAttribute.bind, atlasVectorAttribute.userdata,
        atlasVectorAttribute.defaultValue, atlasVectorAttribute.fieldLength,
        atlasVectorAttribute.minOccurs, atlasVectorAttribute.maxOccurs, atlasVectorAttribute.isNillable
      )
    })
  }

  /**
   * 合并多个sft
   * @param atlasVectorSchema avs
   */
  def combineMultiSft(atlasVectorSchema: AtlasVectorSchema, selectColumnsOpt: Option[String] = None,
                      epsgOpt: Option[String] = None, selectRangeOpt: Option[Geometry] = None,
                      defaultGeomField: String = null) = {

    // A var because a column selection may narrow it below.
    var attributeMerges = distinctAttrDescriptor(atlasVectorSchema.getSimpleFeatureTypes)
    // shp字段 shp几何字段
    val geoAttributes = atlasVectorSchema.getSimpleFeatureTypes.map(_.getGeometryDescriptor)
      .filter(gd => gd != null)
      .map(_.getLocalName.toLowerCase)
      .distinct
    var fieldNames = attributeMerges.map(_.getLocalName)
    // Holds one entry; with no default name that entry is null, and geomFields.head then passes
    // null as the geometry field.
    val geomFields: Array[String] = if (StringUtils.isNotEmpty(defaultGeomField)) {
      Array(defaultGeomField)
    } else {
      new Array[String](1)
    }

    // Decides whether the merged geometry descriptors go into the new type.
    var hasShape = true
    if (selectColumnsOpt.isDefined) {
      //包含shape
      val unCheckFieldContainShapes = selectColumnsOpt.get.split(",").map(_.toLowerCase)
      var selectFields = unCheckFieldContainShapes.filter(s => !StringUtils.startsWith(s, "!"))
      val diffFields = unCheckFieldContainShapes.filter(s => StringUtils.startsWith(s, "!"))
        .map(s => StringUtils.substring(s, 1))
      if (selectFields.nonEmpty) {
        // When named fields are given and none of them is a geometry field, geometry is dropped:
        // "name" with geometry "the_geom" gives hasShape false.
        if (selectFields.intersect[String](geoAttributes).isEmpty) {
          hasShape = false
        }
      } else {
        // With only exclusions, the selection starts from every merged attribute name.
        selectFields = fieldNames.toArray
      }
      // 再减去排除的字段
      if (diffFields.nonEmpty) {
        // Excluding any geometry field also drops geometry.
        if (diffFields.intersect[String](geoAttributes).nonEmpty) {
          hasShape = false
        }
        selectFields = selectFields.diff(diffFields)
      }
      // 去掉几何字段的最终字段列表
      val unCheckFields = unCheckFieldContainShapes.diff(geoAttributes)
      attributeMerges = SimpleFeatureTypeUtils.selectFields(unCheckFields, attributeMerges)
      // fieldNames is only used below to keep the generated geometry field name distinct from the
      // selected names.
      fieldNames = selectFields
    }

    var geometryDescriptors: Seq[AttributeDescriptor] = Nil
    var range: Geometry = null
    //合并空间字段
    if (atlasVectorSchema.getSimpleFeatureTypes.head.getGeometryDescriptor != null) {

      // The geometry field name is derived from SHP_FIELD and made distinct from fieldNames; the
      // returned tuple holds the geometry descriptors and a range.
      val tuple = SimpleFeatureTypeUtils.distinctGeoDescriptor(AtlasStringUtils.getUniqueStringFromSeq(SimpleFeatureTypeUtils.SHP_FIELD, fieldNames), atlasVectorSchema.getSimpleFeatureTypes, epsgOpt, geomFields, selectRangeOpt)
      geometryDescriptors = tuple._1
      range = tuple._2
    }
    //创建FT
    val sft = SimpleFeatureTypeUtils.createSimpleFeatureType(atlasVectorSchema.getOriginDataName, if (hasShape) geometryDescriptors ++ attributeMerges else attributeMerges,
      if (hasShape) geomFields.head else null)
    atlasVectorSchema.setSimpleFeatureType(sft)

    // A total is stored only when every type has a count; if even one count is missing, the count
    // is left unset.
    if (!atlasVectorSchema.getSimpleFeatureTypes.exists(_.getCount.isEmpty)) {
      val count = atlasVectorSchema.getSimpleFeatureTypes.map(_.getCount.get).sum
      atlasVectorSchema.setCount(count)
    }

    if (atlasVectorSchema.getGeometryDescriptor != null) {
      // Takes the highest dimension among the types, treating an unknown one as -1.
      atlasVectorSchema.setGeometryDimension(atlasVectorSchema.getSimpleFeatureTypes.map(_.getGeometryDimension.getOrElse(-1)).max)
    }

    if (selectRangeOpt.isDefined) {
      atlasVectorSchema.setQueryRange(selectRangeOpt.get)
    }

    // A range is stored only when the geometry merge produced one.
    if (range != null) {
      atlasVectorSchema.setRange(range)
    }
  }

  /**
   * 选择指定字段和范围
   */
  def setSelectInfo(atlasVectorSchema: AtlasVectorSchema, selectColumnsOpt: Option[String] = None,
                    selectRangeOpt: Option[Geometry] = None) = {

    // 过滤字段
    val oAvs = atlasVectorSchema.getSimpleFeatureTypes.head
    // Starts from all descriptors of the first type, geometry included.
    var selectAttributeDes: Seq[AttributeDescriptor] = oAvs.getAttributeDescriptors.asScala
    if (selectColumnsOpt.isDefined) {
      // Unlike combineMultiSft, these tokens are neither lowercased nor stripped of geometry
      // names.
      val unCheckFields = selectColumnsOpt.get.split(",")
      selectAttributeDes = SimpleFeatureTypeUtils.selectFields(unCheckFields, selectAttributeDes)
    }

    // Keeps the source type's geometry field name.
    val geomField = oAvs.getGeomField
    val nSft = SimpleFeatureTypeUtils.createSimpleFeatureType(atlasVectorSchema.getOriginDataName, selectAttributeDes, geomField)
    atlasVectorSchema.setSimpleFeatureType(nSft)

    if (oAvs.getCount.nonEmpty) {
      atlasVectorSchema.setCount(oAvs.getCount.get)
    }

    // Prefers the type's own range and otherwise falls back to the schema's bounding box turned
    // into a geometry.
    if (oAvs.getRange.isDefined) {
      atlasVectorSchema.setRange(oAvs.getRange.get)
    } else if(atlasVectorSchema.getBBox.isDefined){
      atlasVectorSchema.setRange(JTSUtils.toGeometry(atlasVectorSchema.getBBox.get))
    }

    if (selectRangeOpt.isDefined) {
      atlasVectorSchema.setQueryRange(selectRangeOpt.get)
    }
  }

  /**
   * 属性名称变为小写
   */
  def lowerAttributeName(sft: SimpleFeatureType): SimpleFeatureType = {
    val ads: Seq[AttributeDescriptor] = sft.getAttributeDescriptors.asScala.map(descriptor => {
      // Null or unnamed descriptors become null and are removed by the filter below.
      if (descriptor == null || StringUtils.isEmpty(descriptor.getLocalName)) {
        null
      } else {
        descriptor match {
          // Geometry keeps its user data, CRS and binding; the default value is passed as null and
          // the last flag as false.
          case gd: GeometryDescriptor =>
            SimpleFeatureTypeUtils.createGeometryDescriptor(gd.getLocalName.toLowerCase(),
              gd.getUserData, gd.getCoordinateReferenceSystem, null, gd.getType.getBinding.asInstanceOf[Class[_ <: org.locationtech.jts.geom.Geometry]], false)
          case ad: AttributeDescriptor =>
            SimpleFeatureTypeUtils.createAttributeDescriptor(ad.getLocalName.toLowerCase(),
              ad.getType.getBinding, ad.getUserData, ad.getDefaultValue,
              FeatureTypes.getFieldLength(descriptor), ad.getMinOccurs, ad.getMaxOccurs, ad.isNillable)
        }
      }
    }).filter(_ != null)

    // The type name and geometry field name are lowercased too; the namespace URI is kept as is.
    val newSft = SimpleFeatureTypeUtils.createSimpleFeatureType(new AtlasDataName(sft.getName.getNamespaceURI, sft.getName.getLocalPart.toLowerCase()), ads, RichSimpleFeatureType(sft).getGeomField.toLowerCase)
    // The encode-decode round trip returns a freshly decoded type.
    AtlasVectorSchemas.decodeSft(AtlasVectorSchemas.encodeSft(newSft))
  }

  /**
   * 插入新的字段
   *
   * @param rawAtlasSchema 原始atlasSchema
   * @param newName        新的AvsName
   * @param fields         (字段名称，类型)
   */
  def addField(rawAtlasSchema: AtlasVectorSchema, newName: AtlasDataName, fields: Seq[(String, Class[_])]): AtlasVectorSchema = {
    // Appends at the end, since the position equals the current attribute count.
    insertFields(rawAtlasSchema, newName, rawAtlasSchema.getAttributeCount, fields)
  }

  /**
   * 插入新的字段
   *
   * @param rawAtlasSchema 原始atlasSchema
   * @param newName        新的AvsName
   * @param position       插入的位置索引，从0开始
   * @param fields         (字段名称，类型)
   */
  def insertFields(rawAtlasSchema: AtlasVectorSchema, newName: AtlasDataName,
                   position: Int, fields: Seq[(String, Class[_])]): AtlasVectorSchema = {
    // An empty field list falls through to getDuplicate.
    if (CollectionUtils.nonEmpty(fields)) {
      val addAttributeDescriptors = ArrayBuffer[AttributeDescriptor]()
      for (i <- fields.indices) {
        val fieldName: String = fields(i)._1
        val fieldClz: Class[_] = fields(i)._2
        addAttributeDescriptors.append(
          SimpleFeatureTypeUtils.createAttributeDescriptor(
            fieldName, fieldClz, new JMap[AnyRef, AnyRef], SimpleFeatureTypeUtils.getDefaultValue(fieldClz), -1))
      }
      // Copies the descriptor list, so the insert below leaves the source schema's list untouched.
      val rawDescriptors: JList[AttributeDescriptor] = new ArrayList[AttributeDescriptor](rawAtlasSchema.getAttributeDescriptors)
      // position must lie in 0..size or addAll throws IndexOutOfBoundsException; inserting a, b at
      // 2 into [x, y, z] gives [x, y, a, b, z].
      rawDescriptors.addAll(position, addAttributeDescriptors.asJava)
      val attributeDescriptor = rawDescriptors.asScala
      val innerSft = SimpleFeatureTypeUtils.createSimpleFeatureType(
        new AtlasDataName(rawAtlasSchema.getName.getNamespaceURI, rawAtlasSchema.getName.getLocalPart),
        attributeDescriptor,
        RichSimpleFeatureType(rawAtlasSchema).getGeomField
      )
      // The result carries the new name, with its origin pointing at the raw schema's dataName.
      val resultSchema = AtlasVectorSchema(newName)
      resultSchema.setOriginDataName(rawAtlasSchema.dataName)
      resultSchema.setSimpleFeatureType(innerSft)
      // 通过编码再解码重建schema
      AtlasVectorSchemas.decode(AtlasVectorSchemas.encode(resultSchema))
    } else {
      //插入空数组，原样返回数据
      getDuplicate(rawAtlasSchema, newName)
    }
  }

  /**
   * Gives the same feature type under newName, with the origin set to the source's dataName,
   * rebuilt by an encode-decode round trip.
   */
  def getDuplicate(rawAtlasSchema: AtlasVectorSchema, newName: AtlasDataName): AtlasVectorSchema = {
    val resultSchema = AtlasVectorSchema(newName)
    resultSchema.setOriginDataName(rawAtlasSchema.dataName)
    resultSchema.setSimpleFeatureType(rawAtlasSchema.getSimpleFeatureType)
    AtlasVectorSchemas.decode(AtlasVectorSchemas.encode(resultSchema))
  }

}
