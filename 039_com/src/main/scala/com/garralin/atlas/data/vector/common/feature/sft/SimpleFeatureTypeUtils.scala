/*
 * Builds and reconciles GeoTools feature types for operations that combine several vector layers.
 * combineNewSft merges two types into one that has a single new default geometry, and returns
 * index arrays mapping each source attribute to its slot in the result. distinctGeoDescriptor and
 * distinctGeoDescriptorByCrs pick a target CRS, union the layers' extents into a coverage
 * geometry, and derive the geometry descriptors for a merged output; they report the chosen
 * default geometry name back through a caller-supplied array. The remaining helpers select, rename
 * and deduplicate fields, build descriptors through AttributeTypeBuilder, write CRS hints into
 * user data, and compute field lengths and decimal places for each type.
 */
package com.garralin.atlas.data.vector.common.feature.sft

import java.util
import java.util.{Calendar, Date, UUID}

import com.garralin.atlas.common.error.{DuplicateException, NotFoundException, NotMatchException, NotSupportException, ParamException, VerificationException}
import com.garralin.atlas.common.utils.{CollectionUtils, NameUtils}
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.vector.common.crs.CrsUtils
import com.garralin.atlas.data.vector.common.crs.GET_CRS_EPSG
import com.garralin.atlas.data.vector.common.envelope.BBoxUtils
import com.garralin.atlas.data.vector.common.feature.sft.spatialOpt.{CRS_CORD, CRS_WKT}
import com.garralin.atlas.data.vector.common.jts.JTSUtils
import org.apache.commons.lang3.StringUtils
import org.geotools.feature.simple.SimpleFeatureTypeBuilder
import org.geotools.feature.{AttributeTypeBuilder, FeatureTypes, NameImpl}
import org.locationtech.jts.geom.{Envelope, Geometry, GeometryFactory}
import org.locationtech.jts.operation.overlayng.OverlayNGRobust
import org.opengis.feature.simple.SimpleFeatureType
import org.opengis.feature.`type`.{AttributeDescriptor, GeometryDescriptor}
import org.opengis.referencing.crs.CoordinateReferenceSystem

import scala.collection.JavaConverters._
import scala.collection.mutable
import scala.collection.mutable.ArrayBuffer

object SimpleFeatureTypeUtils {
  val SHP_FIELD = "shape"
  /**
   * Shared factory; here it only produces the empty two-dimensional geometry given as the default
   * value of secondary geometry columns.
   */
  val gf = new GeometryFactory

  // 创建新的组合后的sft属性信息
  def combineNewSft(leftSft: SimpleFeatureType,
                    rightSft: SimpleFeatureType,
                    shapeFieldName: String,
                    lRenameMapOpt: Option[Map[String, String]],
                    rRenameMapOpt: Option[Map[String, String]],
                    sftName: String): (BinaryFieldIndex, SimpleFeatureType) = {
    // The result holds the new geometry first, then every non-geometry left field, then every
    // non-geometry right field, so rename maps must resolve name clashes before this point.
    // Example: left [the_geom, a, b] and right [geom, c] with shapeFieldName "shape" give [shape,
    // a, b, c], lFieldIndexes [-1, 1, 2] and rFieldIndexes [-1, 3]. CrsUtils.verifyCRS checks the
    // CRS pair before anything is built.
    val sftBuilder = new SimpleFeatureTypeBuilder
    val leftCRS = leftSft.getCRS
    val rightCRS = rightSft.getCRS
    //1.判断坐标系是否匹配
    CrsUtils.verifyCRS(leftCRS, rightCRS)
    //2.排除默认图形列
    val leftGeoDescriptor = leftSft.getGeometryDescriptor
    // Only the default geometry is dropped; any further geometry columns stay in the list as
    // ordinary attributes.
    var leftDescriptors = leftSft.getAttributeDescriptors.asScala
      .filterNot(_.getLocalName.equals(leftGeoDescriptor.getLocalName))
    // One entry per original left attribute, in source order: its position among the non-geometry
    // descriptors, or -1 for the default geometry. It is computed before renaming, so the lookups
    // compare the unchanged descriptor objects.
    var lFieldIndexes = leftSft.getAttributeDescriptors.asScala
      .map(leftDescriptors.indexOf(_))
    //2.1 根据改名后的列名做重命名操作
    if (lRenameMapOpt.exists(_.nonEmpty)) {
      leftDescriptors = leftDescriptors.map {
        ld =>
          if (lRenameMapOpt.exists(_.contains(ld.getLocalName))) {
            // Renaming rebuilds the descriptor in the same list position, so the positions
            // recorded in lFieldIndexes still apply.
            renameAttributeDescriptor(ld, lRenameMapOpt.get(ld.getLocalName))
          } else {
            ld
          }
      }
    }
    val rightGeoDescriptor = rightSft.getGeometryDescriptor
    var rightDescriptors = rightSft.getAttributeDescriptors.asScala
      .filterNot(_.getLocalName.equals(rightGeoDescriptor.getLocalName))
    // Uses the same index scheme as lFieldIndexes, applied to the right type.
    var rFieldIndexes = rightSft.getAttributeDescriptors.asScala
      .map(rightDescriptors.indexOf(_))
    if (rRenameMapOpt.exists(_.nonEmpty)) {
      rightDescriptors = rightDescriptors.map {
        rd =>
          if (rRenameMapOpt.exists(_.contains(rd.getLocalName))) {
            renameAttributeDescriptor(rd, rRenameMapOpt.get(rd.getLocalName))
          } else {
            rd
          }
      }
    }
    //3.创建新的default geometry descriptor
    val shapeUserdata = combineShapeUserdata(leftGeoDescriptor.getUserData, rightGeoDescriptor.getUserData)
    // The merged geometry takes the left CRS, since the pair was already verified. It also takes
    // the union of both geometries' user data, with right-side entries overriding left ones on the
    // same key.
    val geometryDescriptor = createGeometryDescriptor(shapeFieldName, shapeUserdata, leftCRS)
    //4.加入创建后的属性描述信息,先加入geometry后加入属性
    sftBuilder.add(geometryDescriptor)
    // Adding the geometry first and naming it the default keeps it at index 0 of the built type.
    sftBuilder.setDefaultGeometry(geometryDescriptor.getLocalName)
    sftBuilder.setName(sftName)
    //5.加入剩余的属性结构
    leftDescriptors.foreach(sftBuilder.add(_))
    rightDescriptors.foreach(sftBuilder.add(_))
    val sft = sftBuilder.buildFeatureType()
    // 按字段名称在新的sft中重新定位原始字段的下标，图形列对应-1
    lFieldIndexes = lFieldIndexes.map {
      lFieldIndex =>
        if (lFieldIndex >= 0) {
          sft.indexOf(leftDescriptors(lFieldIndex).getLocalName)
        } else {
          lFieldIndex
        }
    }
    rFieldIndexes = rFieldIndexes.map {
      rFieldIndex =>
        if (rFieldIndex >= 0) {
          sft.indexOf(rightDescriptors(rFieldIndex).getLocalName)
        } else {
          rFieldIndex
        }
    }
    (BinaryFieldIndex(lFieldIndexes.toArray, rFieldIndexes.toArray), sft)
  }

  /**
   * Keeps every attribute, other geometry columns included, except the one whose name matches the
   * default geometry descriptor.
   */
  def getAttributesNoDefaultGeometry(sft: SimpleFeatureType): Seq[AttributeDescriptor] = {
    val geoDescriptor = sft.getGeometryDescriptor
    sft.getAttributeDescriptors.asScala
      .filterNot(_.getLocalName.equals(geoDescriptor.getLocalName))
  }

  /**
   * Picks a placeholder for a missing value of the given binding: 0 for integers and longs, NaN
   * for doubles, FALSE for booleans, and null for strings, dates and any other non-null class.
   * Boxed and primitive forms are matched alike.
   */
  def getDefaultValue(clz: Class[_]): AnyRef = {
    clz match {
      case c if classOf[String].isAssignableFrom(c) => null
      case c if classOf[java.lang.Integer].isAssignableFrom(c) || classOf[Int].isAssignableFrom(c) => 0: java.lang.Integer
      case c if classOf[java.lang.Long].isAssignableFrom(c) || classOf[Long].isAssignableFrom(c) => 0L: java.lang.Long
      case c if classOf[java.lang.Double].isAssignableFrom(c) || classOf[Double].isAssignableFrom(c) => java.lang.Double.NaN: java.lang.Double
      case c if classOf[java.lang.Boolean].isAssignableFrom(c) || classOf[Boolean].isAssignableFrom(c) => java.lang.Boolean.FALSE
      case c if classOf[java.util.Date].isAssignableFrom(c) || classOf[java.sql.Date].isAssignableFrom(c) => null
      case c if c != null => null
      case _ => throw NotSupportException("不支持当前数据类型 : " + clz.getSimpleName)
    }
  }

  // 合并多个图层的图形列描述信息，并计算目标坐标系下的范围
  def distinctGeoDescriptor(geomFieldName: String,
                            sfts: Seq[SimpleFeatureType],
                            epsg: Option[String],
                            defaultGeomFields: Array[String],
                            selectRangeOpt: Option[Geometry]): (Seq[GeometryDescriptor], Geometry) = {
    // CrsUtils.getUnifiedCRS decides whether all layers share one CRS. The branches below then fix
    // the target CRS, the overall envelope, and realEnvelopes, which holds the extent of each
    // layer in the target CRS. Layers whose getBBox is undefined add nothing to either.
    val crsSeq = sfts.map(_.getCRS)
    val unifiedCRSOpt = CrsUtils.getUnifiedCRS(crsSeq)
    val envelopes = sfts.map(_.getBBox).filter(_.isDefined)
    var crs: CoordinateReferenceSystem = null
    //最终默认图形列范围
    var envelope: Envelope = null
    //空间索引使用范围集合
    val realEnvelopes = ArrayBuffer[Envelope]()
    //如果得到一个统一坐标系或set epsg
    if (unifiedCRSOpt.isDefined) {
      //如果指定了坐标系，则进行转换
      if (epsg.isDefined) {
        // An explicit EPSG code wins even when the layers agree; passing true lets
        // getUnionEnvelope transform the union once from the shared source CRS. A code that is not
        // numeric fails in toInt.
        crs = GET_CRS_EPSG(epsg.get.toInt)
        envelope = getUnionEnvelope(realEnvelopes, envelopes.map(_.get).zip(crsSeq).toArray, crs, true)
      }
      else {
        // With no code given, the shared CRS is kept and the extents are unioned without
        // transformation.
        crs = unifiedCRSOpt.get
        envelope = new Envelope
        for (i <- envelopes.indices) {
          envelope.expandToInclude(envelopes(i).get)
          realEnvelopes.append(envelopes(i).get)
        }
      }
    }
    else {
      // Mixed CRSs are allowed only with an explicit target code; each extent is then transformed
      // separately.
      if (epsg.isEmpty) throw NotMatchException(s"输入数据集的坐标系不匹配，必须设置一个统一的坐标系, 输入坐标系包含:${crsSeq.map(_.getName.getCode)}")
      crs = GET_CRS_EPSG(epsg.get.toInt)
      //envelope则需要进行坐标转换
      envelope = getUnionEnvelope(realEnvelopes, sfts.map(_.getBBox).zip(crsSeq).filter(_._1.isDefined).map(p => (p._1.get, p._2)).toArray, crs, false)
    }
    // The union of the per-layer extents in the target CRS becomes the returned coverage geometry.
    var unionRange = JTSUtils.toUnionMultiPolygon(realEnvelopes)
    //如果指定了范围，则envelope和range受其控制
    if (selectRangeOpt.isDefined) {
      // A selection range clips both results: the envelope to its intersection with the range's
      // envelope, and the coverage through an OverlayNG intersection (operation code 1).
      envelope = selectRangeOpt.get.getEnvelopeInternal.intersection(envelope)
      unionRange = OverlayNGRobust.overlay(unionRange, selectRangeOpt.get, 1)
    }
    // For each layer, lists every geometry-typed attribute; a layer with more than one sends
    // control to the multi-geometry branch below.
    val gDescriptorCollection = sfts.map(s => s.getAttributeDescriptors.asScala.filter(_.isInstanceOf[GeometryDescriptor]))
    //多图形列的情况
    if (gDescriptorCollection.exists(_.size > 1)) {
      //未设置默认图形列则抛异常
      if (StringUtils.isEmpty(defaultGeomFields.head))
        throw NotFoundException("多图形列下必须指定一个图形列作为默认图形")
      // The default name chosen by the caller, read from defaultGeomFields(0), must exist as an
      // attribute in every layer.
      for (i <- sfts.indices) {
        if (sfts(i).indexOf(defaultGeomFields.head) == -1)
          throw NotFoundException(s"图层${sfts(i).getTypeName}不包含指定的图形字段:${defaultGeomFields.head}, "
            + s"图层全部字段为:${sfts(i).getAttributeDescriptors.asScala.map(_.getLocalName).mkString(",")}")
      }
      //设置默认图形字段
      val defaultGeometryDescriptor = createGeometryDescriptor(defaultGeomFields.head, new util.HashMap[AnyRef, AnyRef](), crs)
      //取出图层中的其它图形列
      val otherGeometryDescriptors = gDescriptorCollection.flatMap(_.map(_.asInstanceOf[GeometryDescriptor]))
      val getLocalName = (gd: GeometryDescriptor) => gd.getLocalName
      // Other geometry columns are deduplicated by name across layers. The chosen default is then
      // removed, so it appears only once, at the head.
      val ogDescriptors = CollectionUtils.distinct(otherGeometryDescriptors, getLocalName).toBuffer
      ogDescriptors.remove(ogDescriptors.map(_.getLocalName).indexOf(defaultGeomFields.head))
      // The default descriptor carries the target CRS but no envelope. The other descriptors keep
      // their own CRS, are nillable and default to an empty geometry.
      val gDescriptors = Array(defaultGeometryDescriptor) ++ (
        if (CollectionUtils.nonEmpty(ogDescriptors))
          ogDescriptors.map(ogDescriptor => {
            createGeneralGeometryDescriptor(ogDescriptor.getLocalName, new util.HashMap[AnyRef, AnyRef](), ogDescriptor.getCoordinateReferenceSystem)
          }).toArray[GeometryDescriptor]
        else Array[GeometryDescriptor]()
        )
      (gDescriptors.toSeq, unionRange)
    }
    else {
      // Here each layer has at most one geometry. Differing names require geomFieldName; otherwise
      // the single shared name is kept. Either way the lowercased name is written back into
      // defaultGeomFields(0) for the caller, and the descriptor carries the target CRS and the
      // possibly clipped envelope.
      val gNames = gDescriptorCollection.flatMap(_.map(_.getLocalName))
      //各图层图形字段名不同
      if (gNames.distinct.size > 1) {
        //必须指定新生成的图形字段名称
        if (StringUtils.isBlank(geomFieldName)) {
          throw ParamException("存在多个geometry字段，必须指定新生成的geometry字段名称!")
        }
        defaultGeomFields(0) = geomFieldName.toLowerCase
        (List(createGeometryDescriptor(geomFieldName.toLowerCase, new util.HashMap[AnyRef, AnyRef](), crs, envelope)), unionRange)
      }
      //单图形列或多图形列相同图形字段名
      else {
        defaultGeomFields(0) = gNames.head.toLowerCase
        (List(createGeometryDescriptor(gNames.head.toLowerCase, new util.HashMap[AnyRef, AnyRef](), crs, envelope)), unionRange)
      }
    }
  }

  /**
   * Follows the same steps as distinctGeoDescriptor, except that the target CRS is given as an
   * object instead of an EPSG code and geometry names are used without lowercasing.
   */
  def distinctGeoDescriptorByCrs(geomFieldName: String,
                                 sfts: Seq[SimpleFeatureType],
                                 crsOpt: Option[CoordinateReferenceSystem],
                                 defaultGeomFields: Array[String],
                                 selectRangeOpt: Option[Geometry]): (Seq[GeometryDescriptor], Geometry) = {
    val crsSeq = sfts.map(_.getCRS)
    val unifiedCRSOpt = CrsUtils.getUnifiedCRS(crsSeq)
    val envelopes = sfts.map(_.getBBox).filter(_.isDefined)
    var crs: CoordinateReferenceSystem = null
    //最终默认图形列范围
    var envelope: Envelope = null
    //空间索引使用范围集合
    val realEnvelopes = ArrayBuffer[Envelope]()
    //如果得到一个统一坐标系或set epsg
    if (unifiedCRSOpt.isDefined) {
      //如果指定了坐标系，则进行转换
      if (crsOpt.isDefined) {
        crs = crsOpt.get
        envelope = getUnionEnvelope(realEnvelopes, envelopes.map(_.get).zip(crsSeq).toArray, crs, true)
      }
      else {
        crs = unifiedCRSOpt.get
        envelope = new Envelope
        for (i <- envelopes.indices) {
          envelope.expandToInclude(envelopes(i).get)
          realEnvelopes.append(envelopes(i).get)
        }
      }
    }
    else {
      if (crsOpt.isEmpty) throw NotMatchException(s"输入数据集的坐标系不匹配，必须设置一个统一的坐标系, 输入坐标系包含:${crsSeq.map(_.getName.getCode)}")
      crs = crsOpt.get
      //envelope则需要进行坐标转换
      envelope = getUnionEnvelope(realEnvelopes, sfts.map(_.getBBox).zip(crsSeq).filter(_._1.isDefined).map(p => (p._1.get, p._2)).toArray, crs, false)
    }
    var unionRange = JTSUtils.toUnionMultiPolygon(realEnvelopes)
    //如果指定了范围，则envelope和range受其控制
    if (selectRangeOpt.isDefined) {
      envelope = selectRangeOpt.get.getEnvelopeInternal.intersection(envelope)
      unionRange = OverlayNGRobust.overlay(unionRange, selectRangeOpt.get, 1)
    }
    val gDescriptorCollection = sfts.map(s => s.getAttributeDescriptors.asScala.filter(_.isInstanceOf[GeometryDescriptor]))
    //多图形列的情况
    if (gDescriptorCollection.exists(_.size > 1)) {
      //未设置默认图形列则抛异常
      if (StringUtils.isEmpty(defaultGeomFields.head))
        throw NotFoundException("多图形列下必须指定一个图形列作为默认图形")
      for (i <- sfts.indices) {
        if (sfts(i).indexOf(defaultGeomFields.head) == -1)
          throw NotFoundException(s"图层${sfts(i).getTypeName}不包含指定的图形字段:${defaultGeomFields.head}, "
            + s"图层全部字段为:${sfts(i).getAttributeDescriptors.asScala.map(_.getLocalName).mkString(",")}")
      }
      //设置默认图形字段
      val defaultGeometryDescriptor = createGeometryDescriptor(defaultGeomFields.head, new util.HashMap[AnyRef, AnyRef](), crs)
      //取出图层中的其它图形列
      val otherGeometryDescriptors = gDescriptorCollection.flatMap(_.map(_.asInstanceOf[GeometryDescriptor]))
      val getLocalName = (gd: GeometryDescriptor) => gd.getLocalName
      val ogDescriptors = CollectionUtils.distinct(otherGeometryDescriptors, getLocalName).toBuffer
      ogDescriptors.remove(ogDescriptors.map(_.getLocalName).indexOf(defaultGeomFields.head))
      val gDescriptors = Array(defaultGeometryDescriptor) ++ (
        if (CollectionUtils.nonEmpty(ogDescriptors))
          ogDescriptors.map(ogDescriptor => {
            createGeneralGeometryDescriptor(ogDescriptor.getLocalName, new util.HashMap[AnyRef, AnyRef](), ogDescriptor.getCoordinateReferenceSystem)
          }).toArray[GeometryDescriptor]
        else Array[GeometryDescriptor]()
        )
      (gDescriptors.toSeq, unionRange)
    }
    else {
      val gNames = gDescriptorCollection.flatMap(_.map(_.getLocalName))
      //各图层图形字段名不同
      if (gNames.distinct.size > 1) {
        //必须指定新生成的图形字段名称
        if (StringUtils.isBlank(geomFieldName)) {
          throw ParamException("存在多个geometry字段，必须指定新生成的geometry字段名称!")
        }
        // The name is stored as given, unlike the lowercased form written by
        // distinctGeoDescriptor.
        defaultGeomFields(0) = geomFieldName
        (List(createGeometryDescriptor(geomFieldName, new util.HashMap[AnyRef, AnyRef](), crs, envelope)), unionRange)
      }
      //单图形列或多图形列相同图形字段名
      else {
        defaultGeomFields(0) = gNames.head
        (List(createGeometryDescriptor(gNames.head, new util.HashMap[AnyRef, AnyRef](), crs, envelope)), unionRange)
      }
    }
  }

  /**
   * Unions the source extents into one envelope in targetCrs and, as a side effect, appends each
   * extent, expressed in targetCrs, to realEnvelopes. With sourceCrsIsSame, the first entry's CRS
   * stands for all, so the union is built in source coordinates and transformed once. Otherwise
   * every extent is transformed separately before merging. An empty input returns an empty
   * Envelope and appends nothing.
   */
  def getUnionEnvelope(realEnvelopes: mutable.Buffer[Envelope], sourceEnvInfo: Array[(Envelope, CoordinateReferenceSystem)],
                       targetCrs: CoordinateReferenceSystem, sourceCrsIsSame: Boolean): Envelope = {
    if (sourceCrsIsSame && sourceEnvInfo.nonEmpty) {
      var envelope = new Envelope
      val envelopes = sourceEnvInfo.map(_._1)
      for (i <- envelopes.indices)
        envelope.expandToInclude(envelopes(i))
      // When the source and target CRS already match, extents pass through without transformation.
      if (!CrsUtils.compareCrs(sourceEnvInfo(0)._2, targetCrs)) {
        envelope = JTSUtils.transform(envelope, sourceEnvInfo(0)._2, targetCrs)
        envelopes.foreach(e => realEnvelopes.append(JTSUtils.transform(e, sourceEnvInfo(0)._2, targetCrs)))
      }
      else {
        envelopes.foreach(e => realEnvelopes.append(e))
      }
      envelope
    }
    else {
      val envelope = new Envelope
      for (i <- sourceEnvInfo.indices) {
        val (sourceEnv, sourceCRS) = sourceEnvInfo(i)
        val targetEnv = JTSUtils.transform(sourceEnv, sourceCRS, targetCrs)
        realEnvelopes.append(targetEnv)
        envelope.expandToInclude(targetEnv)
      }
      envelope
    }
  }

  //选择要保存的字段
  def selectFields(unCheckFields: Seq[String], descriptors: Seq[AttributeDescriptor]): Seq[AttributeDescriptor] = {
    //字段顺序按descriptors顺序
    var fieldOrders: Seq[String] = descriptors.map(_.getLocalName.toLowerCase)
    // Keys are lowercased, so matching ignores case while the returned descriptors keep their
    // original names. Entries starting with "!" exclude a field and the others select one; if only
    // exclusions are given, every field starts out selected. Output follows descriptor order when
    // only exclusions are given, and the selection order otherwise. Example: fields [Name, Age,
    // Shape] with ["age", "name"] give [Age, Name]; with ["!age"] they give [Name, Shape]. An
    // empty list returns descriptors unchanged.
    val fieldNameMap: Map[String, AttributeDescriptor] = descriptors.map(ad => (ad.getLocalName.toLowerCase, ad)).toMap
    if (CollectionUtils.nonEmpty(unCheckFields)) {
      var unCheckLowerFields = ArrayBuffer[String]()
      val diffFields = ArrayBuffer[String]()

      unCheckFields.foreach(fd => {
        if (fd.startsWith("!")) {
          diffFields.append(fd.substring(1))
        }
        else {
          unCheckLowerFields.append(fd.toLowerCase)
        }
      })
      if (unCheckLowerFields.isEmpty) {
        unCheckLowerFields.appendAll(fieldNameMap.keys)
      }
      else {
        //字段顺序按选择字段的顺序
        fieldOrders = unCheckLowerFields.toArray.toBuffer
      }
      // Exclusions are removed from the selection by plain string comparison.
      unCheckLowerFields = unCheckLowerFields.diff(diffFields)
      // A defined result from CollectionUtils.diff aborts with a VerificationException that lists
      // the selection and the original names.
      val diffSeq = CollectionUtils.diff(fieldNameMap.keys.toSeq, unCheckLowerFields)
      if(diffSeq.isDefined) {
        throw VerificationException(s"选择的字段不在原始字段中, 选择字段为: ${unCheckLowerFields.mkString(",")}, "
          + s"原始字段为:${fieldNameMap.keys.toSeq.mkString(",")}, 不匹配字段为: ${diffSeq.get.mkString(",")}")
      }
      val attributeNew= new Array[AttributeDescriptor](unCheckLowerFields.length)
      for( i <- 0 until  unCheckLowerFields.size){
        attributeNew(i)=fieldNameMap(unCheckLowerFields(i))
      }
      // Sorting by fieldOrders restores the required order, because unCheckLowerFields may hold
      // map keys in any order.
      val sorted = attributeNew.sortBy(ad => fieldOrders.indexOf(ad.getLocalName.toLowerCase))
      sorted.toSeq
    }
    else descriptors
  }

  /**
   * A null minOccurs or maxOccurs, or a fieldLength of zero or less, leaves the builder's default
   * in place; nillable defaults to true. Each user-data entry is copied into the builder before
   * the type is built.
   */
  def createAttributeDescriptor(attributeName: String,
                                clz: Class[_],
                                userdata: java.util.Map[_, _],
                                defaultValue: AnyRef,
                                fieldLength: Int,
                                minOccurs: Integer = null,
                                maxOccurs: Integer = null,
                                isNillable: Boolean = true): AttributeDescriptor = {
    val descriptorBuilder = new AttributeTypeBuilder
    if (minOccurs != null)
      descriptorBuilder.setMinOccurs(minOccurs)

    if (maxOccurs != null)
      descriptorBuilder.setMaxOccurs(maxOccurs)

    if (fieldLength > 0)
      descriptorBuilder.setLength(fieldLength)

    descriptorBuilder.setNillable(isNillable)
    descriptorBuilder.setBinding(clz)
    descriptorBuilder.setDefaultValue(defaultValue)
    if (userdata != null && !userdata.isEmpty) {
      userdata.asInstanceOf[util.Map[Object, Object]].forEach((key, value) => {
        descriptorBuilder.addUserData(key, value)
      })
    }
    val attributeType = descriptorBuilder.buildType
    descriptorBuilder.buildDescriptor(attributeName, attributeType)
  }

  def createSimpleFeatureType(storageName: AtlasDataName,
                              attributeDescriptors: Seq[AttributeDescriptor],
                              geomField:String): SimpleFeatureType = {
    val sftBuilder = new SimpleFeatureTypeBuilder()
    // An empty namespace becomes a null namespace in the type name.
    if (StringUtils.isEmpty(storageName.nameSpace)) {
      sftBuilder.setName(new NameImpl(null, storageName.localName))
    }
    else {
      sftBuilder.setName(new NameImpl(storageName.nameSpace, storageName.localName))
    }
    sftBuilder.addAll(attributeDescriptors.asJava)
    // A blank geomField leaves the choice of default geometry to the builder.
    if(StringUtils.isNotBlank(geomField))
      sftBuilder.setDefaultGeometry(geomField)
    sftBuilder.buildFeatureType()
  }

  /**
   * Copies the name, abstract flag and all attributes of sft, changing only which attribute is the
   * default geometry.
   */
  def createSimpleFeatureType(sft:SimpleFeatureType,geomField:String): SimpleFeatureType ={
    val sftBuilder = new SimpleFeatureTypeBuilder()
    sftBuilder.setName(sft.getName)
    sftBuilder.setAbstract(sft.isAbstract)
    sftBuilder.addAll(sft.getAttributeDescriptors)
    sftBuilder.setDefaultGeometry(geomField)
    sftBuilder.buildFeatureType()
  }

  /**
   * Copies both maps into a fresh HashMap, so on a shared key the second map's value wins and
   * neither input is modified.
   */
  private def combineShapeUserdata(userdata1: java.util.Map[AnyRef, AnyRef], userdata2: java.util.Map[AnyRef, AnyRef]): java.util.Map[AnyRef, AnyRef] = {
    val combineUserdata = new util.HashMap[AnyRef, AnyRef]()
    combineUserdata.putAll(userdata1)
    combineUserdata.putAll(userdata2)
    combineUserdata
  }

  //校验字段是否存在重复
  def verifyAttributeNoDuplicate(aAttributes: Seq[AttributeDescriptor],
                                 bAttributes: Seq[AttributeDescriptor],
                                 aSuffix: Option[String],
                                 bSuffix: Option[String]): Unit = {
    // Each side's names are first combined with that side's optional suffix through
    // NameUtils.combineFieldName, so the check sees the final output names.
    val aFields = aAttributes.map {
      attributeDescriptor =>
        NameUtils.combineFieldName(attributeDescriptor.getLocalName, aSuffix)
    }
    val bFields = bAttributes.map {
      attributeDescriptor =>
        NameUtils.combineFieldName(attributeDescriptor.getLocalName, bSuffix)
    }
    verifyFieldNoDuplicate(aFields, bFields)
  }

  /**
   * Builds a rename map for the second type. Each name that both types share outside their default
   * geometries maps to a name from getUniqueStringFromSeq, computed against the pooled names of
   * both types. Returns None when nothing is shared.
   */
  def getBRenameFieldMap(aSft: SimpleFeatureType, bSft: SimpleFeatureType): Option[Map[String, String]] = {
    val aAds = getAttributesNoDefaultGeometry(aSft).map(_.getLocalName)
    val bAds = getAttributesNoDefaultGeometry(bSft).map(_.getLocalName)
    //取得重复字段
    val intersectFieldOpt = CollectionUtils.intersect(aAds, bAds)
    if (intersectFieldOpt.isDefined) {
      val intersectAds = intersectFieldOpt.get
      val abAds: Array[String] = (aAds ++ bAds).toArray
      val renameIntersect = new Array[String](intersectAds.size)
      for (i <- intersectAds.indices) {
        renameIntersect(i) = com.garralin.atlas.common.utils.StringUtils.getUniqueStringFromSeq(intersectAds(i), abAds)
        // Replacing the last occurrence, which belongs to the second type because its names follow
        // the first's in abAds, means later renames are checked against names already assigned.
        abAds.update(abAds.lastIndexOf(intersectAds(i)), renameIntersect(i))
      }
      Some(intersectAds.zip(renameIntersect).toMap)
    }
    else {
      None
    }
  }

  /**
   * With a suffix, maps every non-default-geometry field to its name combined with that suffix;
   * without one, returns None so callers keep the original names.
   */
  def getRenameMapOpt(sft: SimpleFeatureType, suffixOpt: Option[String]): Option[Map[String, String]] = {
    if (suffixOpt.isDefined) {
      val rawFieldNames = getAttributesNoDefaultGeometry(sft).map(_.getLocalName)
      Some(rawFieldNames.map(rFieldName => (rFieldName, NameUtils.combineFieldName(rFieldName, suffixOpt))).toMap)
    }
    else None
  }

  def verifyFieldNoDuplicate(aFields: Seq[String],
                             bFields: Seq[String]): Unit = {
    // Throws DuplicateException when CollectionUtils.intersect reports any shared name; the
    // message lists both sets.
    if (CollectionUtils.intersect(aFields, bFields).isDefined)
      throw DuplicateException(s"两个数据集字段中包含重复字段, " +
        s"第一个字段集合为: ${aFields.mkString(",")}, 第二个字段集合为: ${bFields.mkString(",")}")
  }

  //构造并初始化geometry属性描述信息
  def createGeometryDescriptor(geoField: String,
                               userdata: java.util.Map[AnyRef, AnyRef],
                               crs: CoordinateReferenceSystem): GeometryDescriptor = {
    // Short form: no envelope, a generic Geometry binding, and not nillable.
    createGeometryDescriptor(geoField, userdata, crs, null, classOf[Geometry], false)
  }

  def createGeometryDescriptor(geoField: String,
                               userdata: java.util.Map[AnyRef, AnyRef],
                               crs: CoordinateReferenceSystem,
                               envelope: Envelope): GeometryDescriptor = {
    createGeometryDescriptor(geoField, userdata, crs, envelope, classOf[Geometry], false)
  }

  /**
   * The CRS, and a non-empty envelope, are first written into the given user-data map through its
   * setCRS and setBBox helpers; every entry is then copied onto the descriptor. A null crs skips
   * both the CRS hint and the builder's CRS.
   */
  def createGeometryDescriptor(geoField: String,
                               userdata: java.util.Map[AnyRef, AnyRef],
                               crs: CoordinateReferenceSystem,
                               envelope: Envelope,
                               geometryClass: Class[_ <: Geometry],
                               nillable: Boolean): GeometryDescriptor = {
    val descriptorBuilder = new AttributeTypeBuilder
    descriptorBuilder.setName(geoField)
    descriptorBuilder.setBinding(geometryClass)
    descriptorBuilder.setNillable(nillable)
    if (crs != null) {
      userdata.setCRS(crs)
      descriptorBuilder.setCRS(crs)
    }
    if (BBoxUtils.nonEmpty(envelope)) {
      userdata.setBBox(envelope)
    }
    userdata.forEach((key, value) => {
      descriptorBuilder.addUserData(key, value)
    })
    val geometryType = descriptorBuilder.buildGeometryType
    descriptorBuilder.buildDescriptor(geoField, geometryType)
  }

  /**
   * Used for secondary geometry columns: always nillable, bound to generic Geometry, with an empty
   * two-dimensional geometry as the default value and no envelope.
   */
  def createGeneralGeometryDescriptor(geoField: String,
                                      userdata: java.util.Map[AnyRef, AnyRef],
                                      crs: CoordinateReferenceSystem): GeometryDescriptor = {
    val descriptorBuilder = new AttributeTypeBuilder
    descriptorBuilder.setName(geoField)
    descriptorBuilder.setBinding(classOf[Geometry])
    descriptorBuilder.setNillable(true)
    descriptorBuilder.setDefaultValue(gf.createEmpty(2))

    if (crs != null) {
      userdata.setCRS(crs)
      descriptorBuilder.setCRS(crs)
    }

    userdata.forEach((key, value) => {
      descriptorBuilder.addUserData(key, value)
    })
    val geometryType = descriptorBuilder.buildGeometryType
    descriptorBuilder.buildDescriptor(geoField, geometryType)
  }

  /**
   * A positive EPSG code is stored as a decimal string under CRS_CORD and takes precedence over
   * WKT; otherwise a non-empty WKT goes under CRS_WKT. With neither, NotFoundException is thrown.
   * Example: (4326, wkt) stores only "4326".
   */
  def setCRS(userdata: java.util.Map[Any, Any], crs_epsg: Int, crs_wkt: String): Unit = {
    if (crs_epsg > 0)
      userdata.put(CRS_CORD, Integer.toString(crs_epsg))
    else if (StringUtils.isNotEmpty(crs_wkt))
      userdata.put(CRS_WKT, crs_wkt)
    else throw NotFoundException("未发现可以设置的坐标系!")
  }

  def setCRS(userdata: java.util.Map[Any, Any], crs_epsg: Int): Unit = {
    // With a null WKT, an EPSG code of zero or less ends in the exception.
    setCRS(userdata, crs_epsg, null)
  }

  def setCRS(userdata: java.util.Map[Any, Any], crs_wkt: String): Unit = {
    // Passing -1 forces the WKT path.
    setCRS(userdata, -1, crs_wkt)
  }

  /**
   * 获取字段最大长度
   */
  def getStandardFieldLength(sft: SimpleFeatureType): Array[(Int, Int)] = {
    // Attributes for which the per-descriptor overload returns null (geometries and byte arrays)
    // are skipped. The result can therefore be shorter than the attribute count, and its positions
    // need not match attribute indices.
    val fl = mutable.Buffer[(Int, Int)]()
    for (index <- 0 until sft.getAttributeCount()) {
      val aType = sft.getDescriptor(index)
      val tuple = getStandardFieldLength(aType)
      if (tuple != null) {
        fl.append(tuple)
      }

    }
    fl.toArray
  }

  /**
   * 获取字段最大长度
   *
   * @param aType 类型
   * @return (长度, 小数位数)，图形和二进制字段返回null
   */
  def getStandardFieldLength(aType: AttributeDescriptor): (Int, Int) = {
    // Returns (length, decimal places), capped by binding, with an unlimited length of -1 treated
    // as 255. Example: an unlimited Double gives min(255, 33) = 33 and min(33 - 2, 15) = 15, so
    // (33, 15); a Double of length 10 gives (10, 8). Longs cap at 19 and int, short and byte at 9.
    // Dates keep the raw length, booleans use 1, and text, UUIDs and other types cap at 254.
    val colType = aType.getType().getBinding()
    var fieldLen = FeatureTypes.getFieldLength(aType)
    //-1代表长度不限，按255处理
    if (fieldLen == -1) {
      fieldLen = 255
    }
    if (colType == classOf[java.lang.Double] || colType == classOf[Double]) {
      val l = Math.min(fieldLen, 33)
      val d = Math.min(Math.max(l - 2, 0), 15)
      (l, d)
    }
    else if (colType == classOf[java.lang.Float] || colType == classOf[Float]) {
      // Floats cap the length at 24; decimals are still at most 15.
      val l = Math.min(fieldLen, 24)
      val d = Math.min(Math.max(l - 2, 0), 15)
      (l, d)
    }
    else if (colType == classOf[java.math.BigInteger] || colType == classOf[BigInt]) {
      (Math.min(fieldLen, 33), 0)
    }
    else if (colType == classOf[java.lang.Long] || colType == classOf[Long]) {
      (Math.min(fieldLen, 19), 0)
    }
    else if (colType == classOf[java.lang.Integer] || colType == classOf[Int]
      || colType == classOf[java.lang.Short] || colType == classOf[Short]
      || colType == classOf[java.lang.Byte] || colType == classOf[Byte]) {
      (Math.min(fieldLen, 9), 0)
    }
    else if (classOf[Number].isAssignableFrom(colType)) {
      //Number -> Double
      val l = Math.min(fieldLen, 33)
      // Other Number types cap the length at 33 like Double, but their decimals are not capped at
      // 15: a length of 33 gives (33, 31).
      val d = Math.max(l - 2, 0)
      (l, d)
    }
    else if (classOf[Date].isAssignableFrom(colType) || classOf[Calendar].isAssignableFrom(colType)) {
      (fieldLen, 0)
    }
    else if (colType == classOf[java.lang.Boolean] || colType == classOf[Boolean]) {
      (1, 0)
    }
    else if (classOf[CharSequence].isAssignableFrom(colType)) {
      //CharSequence -> String
      (Math.min(254, fieldLen), 0)
    }
    else if (colType == classOf[UUID]) {
      (Math.min(254, fieldLen), 0)
    }
    else if (classOf[Geometry].isAssignableFrom(colType)) {
      // Geometry and binary columns get no standard length; null tells the array overload to skip
      // them.
      null
    }
    else if (colType == classOf[Array[Byte]]) {
      null
    }
    else {
      (Math.min(254, fieldLen), 0)
    }
  }

  /**
   * A geometry is rebuilt as nillable, with a generic Geometry binding, its CRS and no envelope,
   * reusing its user data. Any other attribute keeps its binding, user data, default value, field
   * length, occurrence bounds and nillability under the new name.
   */
  def renameAttributeDescriptor(ad: AttributeDescriptor, nName: String): AttributeDescriptor = {
    ad match {
      case gd: GeometryDescriptor =>
        createGeometryDescriptor(nName, ad.getUserData, gd.getCoordinateReferenceSystem, null, classOf[Geometry], true)
      case _ =>
        createAttributeDescriptor(nName, ad.getType.getBinding, ad.getUserData, ad.getDefaultValue, FeatureTypes.getFieldLength(ad), ad.getMinOccurs, ad.getMaxOccurs, ad.isNillable)
    }
  }
}
