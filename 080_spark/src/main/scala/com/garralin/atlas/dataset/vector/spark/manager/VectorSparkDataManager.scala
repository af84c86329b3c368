/*
 * Resolves a registered dataset by name and labels through DataManager, trying data types in a
 * fixed order and, where asked, converting between the table (Row) form and the vector
 * (SimpleFeature) form. Each lookup merges the caller's labels with a data-type label, queries
 * DataManager.getDataTag, and fetches the dataset from DataManager.dataManager.dataSet. This runs
 * under the lock that getCurrentDataLock returns for that name and labels. The getOrCreate methods
 * register the converted copy beside the source, the getOrTrans methods register it and then
 * unregister the source, and the getAnyLayer methods convert nothing and throw NotFoundException
 * when no type matches. registerWithLabel separately registers an RDD as a temporary dataset.
 */
package com.garralin.atlas.dataset.vector.spark.manager

import java.util.{HashMap => JHashMap}

import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.vector.common.feature.sft.SimpleFeatureTypeUtils
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import com.garralin.atlas.dataset.vector.spark.{VectorSparkDataSet, VectorSparkSqlDataSet}
import com.garralin.atlas.dataset.vector.spark.utils.VectorSparkSqlDataSetUtils
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.Row
import org.json4s.DefaultFormats
import org.json4s.jackson.Serialization
import org.locationtech.jts.geom.Envelope
import org.opengis.feature.simple.SimpleFeature
import com.garralin.atlas.common.error.NotFoundException
import com.garralin.atlas.dataset.common.manager.DataManager.DataType

object VectorSparkDataManager {
  var LOCKS: JHashMap[String, String] = new JHashMap[String, String]()

  /**
   * True when DataManager holds a tag for the name whose labels match the caller's labels plus
   * DATA_TYPE VECTOR; a null tag means no match. Any DATA_TYPE entry the caller passes is
   * overridden, so this never checks another type.
   */
  def hasVectorDataTag(atlasDataName: AtlasDataName,matchLabelOptions:Option[Map[String,String]]): Boolean = {
    var labelMap: Map[String, String] = Map(DataManager.DATA_TYPE -> DataType.VECTOR)
    // Caller labels sit on the left of ++ so the VECTOR entry on the right wins on a key clash:
    // {DATA_TYPE -> TABLE, a -> b} becomes {DATA_TYPE -> VECTOR, a -> b}. With None the map is
    // just the type label.
    matchLabelOptions.foreach(map => labelMap = map ++ labelMap)
    val dataTag = DataManager.getDataTag(atlasDataName, Some(labelMap))
    if(dataTag == null) {
      return false
    }
    true
  }

  /**
   * Looks up VECTOR, then NORMAL, then TABLE. A table found last is converted and registered as a
   * new vector or normal entry while the table entry stays. Returns (null, None) when nothing
   * matches, otherwise the dataset with its stored labels or with the labels just registered.
   */
  def getOrCreateVectorOrNormal(atlasDataName: AtlasDataName,
                                matchLabelOptions:Option[Map[String,String]]):
  (AtlasDataSet[Envelope,String,SimpleFeature], Option[Map[String,String]]) = {

    // The whole look-up, convert and register sequence runs under one lock per name and caller
    // labels, so two callers with the same arguments cannot both miss and both register a
    // converted copy.
    DataManager.getCurrentDataLock(atlasDataName,matchLabelOptions).synchronized({
      //为保证包含[矢量], 将dataLabel添加[矢量]标签
      var labelMap : Map[String,String] = Map(DataManager.DATA_TYPE -> DataType.VECTOR)
      matchLabelOptions.foreach(map => labelMap = map ++ labelMap)
      var dataTag = DataManager.getDataTag(atlasDataName,Some(labelMap))
      if(dataTag == null){
        //若没有, 则获取[标准]类型数据
        labelMap = Map(DataManager.DATA_TYPE -> DataType.NORMAL)
        matchLabelOptions.foreach(map => labelMap = map ++ labelMap)
        dataTag = DataManager.getDataTag(atlasDataName, Some(labelMap))
        //若还没有, 则获取[表格]类型数据,给他转换
        if(dataTag == null) {
          // At this point labelMap holds the NORMAL type, so its type entry is dropped and
          // replaced with TABLE; the caller's other labels carry over.
          labelMap = labelMap.filterKeys(key=>key!= DataManager.DATA_TYPE) ++ Map(DataManager.DATA_TYPE -> DataType.TABLE)
          dataTag = DataManager.getDataTag(atlasDataName,Some(labelMap))
          if(dataTag == null) {
            (null,None)
          } else{
            //[表格]类型数据转换为[矢量]类型数据
            var dataSet = VectorSparkSqlDataSetUtils.toVectorSparkDataSet(DataManager.dataManager.dataSet.get(dataTag).asInstanceOf[VectorSparkSqlDataSet[Envelope,String,Row]])
            // 如果有 geometry信息 为矢量, 否则为标准
            var newLabel : Map[String,String] = Map(DataManager.DATA_TYPE -> DataType.VECTOR)
            // A schema without a default geometry descriptor has no geometry, so the converted
            // data is labelled NORMAL instead of VECTOR.
            if(dataSet.schema.getGeometryDescriptor == null) {
              newLabel = Map(DataManager.DATA_TYPE -> DataType.NORMAL)
            }

            // The new label keeps every stored label of the table except DATA_TYPE and
            // REGISTER_TIME, and newLabel is added last so its type wins. For example, stored {a
            // -> b, DATA_TYPE -> TABLE, REGISTER_TIME -> t} gives {a -> b, DATA_TYPE -> VECTOR}.
            if(dataTag.labelOptions.isDefined){
              newLabel = dataTag.labelOptions.map(_.filterKeys(k => k != DataManager.DATA_TYPE && k != DataManager.REGISTER_TIME)).map(_ ++ newLabel).getOrElse(newLabel)
            }

            // The table entry is left registered, so afterwards both forms exist under the name
            // with different type labels.
            DataManager.register(dataSet,Some(newLabel))
            (dataSet, Some(newLabel))
          }
        } else {
          (DataManager.dataManager.dataSet.get(dataTag).asInstanceOf[AtlasDataSet[Envelope,String,SimpleFeature]], dataTag.labelOptions)
        }
      } else {
        (DataManager.dataManager.dataSet.get(dataTag).asInstanceOf[AtlasDataSet[Envelope,String,SimpleFeature]], dataTag.labelOptions)
      }
    })
  }

  /**
   * Returns whichever of VECTOR, NORMAL or TABLE matches first, with its stored labels, and
   * converts nothing. The element type of the result therefore depends on which type matched.
   */
  def getAnyLayerPreferVector(atlasDataName: AtlasDataName,
                                matchLabelOptions:Option[Map[String,String]]):
  (AtlasDataSet[Envelope,String,_], Option[Map[String,String]])  = {
    DataManager.getCurrentDataLock(atlasDataName,matchLabelOptions).synchronized({
      //为保证包含[矢量], 将dataLabel添加[矢量]标签
      var labelMap : Map[String,String] = Map(DataManager.DATA_TYPE -> DataType.VECTOR)
      matchLabelOptions.foreach(map => labelMap = map ++ labelMap)
      var dataTag = DataManager.getDataTag(atlasDataName,Some(labelMap))
      if(dataTag == null){
        //若没有, 则获取[标准]类型数据
        labelMap = Map(DataManager.DATA_TYPE -> DataType.NORMAL)
        matchLabelOptions.foreach(map => labelMap = map ++ labelMap)
        dataTag = DataManager.getDataTag(atlasDataName, Some(labelMap))
        //若还没有, 则获取[表格]类型数据
        if(dataTag == null) {
          labelMap = labelMap.filterKeys(key=>key!= DataManager.DATA_TYPE) ++ Map(DataManager.DATA_TYPE -> DataType.TABLE)
          dataTag = DataManager.getDataTag(atlasDataName,Some(labelMap))
          if(dataTag == null) {
            // Serialization.write needs an implicit Formats in scope; the caller's labels are
            // written as JSON into the not-found message.
            implicit val formats = DefaultFormats
            val message = s"未找到任何与数据集:${atlasDataName}, 标签:${Serialization.write(matchLabelOptions)}, 匹配的数据!"
            throw NotFoundException(message)
          }
        }
      }
      (DataManager.dataManager.dataSet.get(dataTag).asInstanceOf[AtlasDataSet[Envelope,String,SimpleFeature]], dataTag.labelOptions)
    })
  }

  /**
   * Runs the same search as getAnyLayerPreferVector, but in the order TABLE, VECTOR, NORMAL, and
   * throws NotFoundException when none matches.
   */
  def getAnyLayerPreferTable(atlasDataName: AtlasDataName,
                              matchLabelOptions:Option[Map[String,String]]):
  (AtlasDataSet[Envelope,String,_], Option[Map[String,String]])  = {
    DataManager.getCurrentDataLock(atlasDataName,matchLabelOptions).synchronized({
      //为保证包含[表格], 将dataLabel添加[表格]标签
      var labelMap : Map[String,String] = Map(DataManager.DATA_TYPE -> DataType.TABLE)
      matchLabelOptions.foreach(map => labelMap = map ++ labelMap)

      var dataTag = DataManager.getDataTag(atlasDataName,Some(labelMap))
      if(dataTag == null){
        //若没有, 则获取[矢量]类型数据
        labelMap = labelMap.filterKeys(key=>key != DataManager.DATA_TYPE) ++ Map(DataManager.DATA_TYPE -> DataType.VECTOR)
        dataTag = DataManager.getDataTag(atlasDataName, Some(labelMap))

        //若还没有, 则获取[标准]类型数据
        if(dataTag == null) {
          labelMap = labelMap.filterKeys(key=>key!= DataManager.DATA_TYPE) ++ Map(DataManager.DATA_TYPE -> DataType.NORMAL)
          dataTag = DataManager.getDataTag(atlasDataName,Some(labelMap))
          if(dataTag == null) {
            implicit val formats = DefaultFormats
            val message = s"未找到任何与数据集:${atlasDataName}, 标签:${Serialization.write(matchLabelOptions)}, 匹配的数据!"
            throw NotFoundException(message)
          }
        }
      }
      (DataManager.dataManager.dataSet.get(dataTag).asInstanceOf[AtlasDataSet[Envelope,String,_]], dataTag.labelOptions)
    })
  }

  /**
   * Looks for VECTOR, then TABLE only; NORMAL data is never considered. A table hit is converted,
   * registered as VECTOR or NORMAL, and its table entry removed, so the name then resolves only to
   * the converted form. Returns (null, None) on no match.
   */
  def getOrTransToVector(atlasDataName: AtlasDataName,
                              matchLabelOptions:Option[Map[String,String]]):
  (AtlasDataSet[Envelope,String,SimpleFeature], Option[Map[String,String]])  = {
    DataManager.getCurrentDataLock(atlasDataName,matchLabelOptions).synchronized({
      //为保证包含[矢量], 将dataLabel添加[矢量]标签
      var labelMap : Map[String,String] = Map(DataManager.DATA_TYPE -> DataType.VECTOR)
      matchLabelOptions.foreach(map => labelMap = map ++ labelMap)

      var dataTag = DataManager.getDataTag(atlasDataName,Some(labelMap))
      if(dataTag == null){
        // Unlike getOrCreateVectorOrNormal, there is no NORMAL step: the VECTOR type is swapped
        // straight for TABLE.
        labelMap = labelMap.filterKeys(key=>key != DataManager.DATA_TYPE)  ++ Map(DataManager.DATA_TYPE -> DataType.TABLE)
        dataTag = DataManager.getDataTag(atlasDataName, Some(labelMap))
        if(dataTag == null) {
          (null,None)
        } else{
          var dataSet = VectorSparkSqlDataSetUtils.toVectorSparkDataSet(DataManager.dataManager.dataSet.get(dataTag).asInstanceOf[VectorSparkSqlDataSet[Envelope,String,Row]])
          //若有默认的geometry信息, 则修改类型为vector, 否则为normal
          var newLabel : Map[String,String] = Map(DataManager.DATA_TYPE -> DataType.VECTOR)
          if(dataSet.schema.getGeometryDescriptor == null) {
            newLabel = Map(DataManager.DATA_TYPE -> DataType.NORMAL)
          }

          if(dataTag.labelOptions.isDefined){
            newLabel = dataTag.labelOptions.map(_.filterKeys(k => k != DataManager.DATA_TYPE && k != DataManager.REGISTER_TIME)).map(_ ++ newLabel).getOrElse(newLabel)
          }
          // The new entry is registered first. The table entry is then removed using the found
          // tag's own name and stored labels rather than the lookup labels.
          DataManager.register(dataSet,Some(newLabel))
          //将之前table数据删掉
          DataManager.unregister(dataTag.atlasDataName, dataTag.labelOptions)
          (dataSet, Some(newLabel))
        }
      } else {
        (DataManager.dataManager.dataSet.get(dataTag).asInstanceOf[AtlasDataSet[Envelope,String,SimpleFeature]], dataTag.labelOptions)
      }
    })
  }

  /**
   * Looks for TABLE, then VECTOR, then NORMAL. A vector or normal hit is converted to a Row-based
   * SQL dataset and registered as TABLE beside the source, which stays. Returns (null, None) when
   * none matches.
   */
  def getOrCreateTable(atlasDataName: AtlasDataName,
                       matchLabelOptions:Option[Map[String,String]]):
  (AtlasDataSet[Envelope, String, Row], Option[Map[String, String]]) = {
    DataManager.getCurrentDataLock(atlasDataName,matchLabelOptions).synchronized({
      //为保证包含[表格], 将dataLabel添加[表格]标签
      var labelMap : Map[String,String] = Map(DataManager.DATA_TYPE -> DataType.TABLE)
      matchLabelOptions.foreach(map => labelMap = map ++ labelMap)
      var dataTag = DataManager.getDataTag(atlasDataName,Some(labelMap))
      if(dataTag == null){
        //若没有, 则获取[矢量]类型数据
        labelMap = labelMap.filterKeys(key=>key != DataManager.DATA_TYPE) ++ Map(DataManager.DATA_TYPE -> DataType.VECTOR)
        dataTag = DataManager.getDataTag(atlasDataName,Some(labelMap))
        //若没有, 则获取[标准]类型数据
        if(dataTag == null) {
          labelMap = labelMap.filterKeys(key=>key != DataManager.DATA_TYPE) ++ Map(DataManager.DATA_TYPE -> DataType.NORMAL)
          dataTag = DataManager.getDataTag(atlasDataName,Some(labelMap))
        }

        // This null check covers both the VECTOR and the NORMAL lookup, since the NORMAL one only
        // runs after a VECTOR miss.
        if(dataTag == null) {
          (null,None)
        } else {
          // Both VECTOR and NORMAL hits are cast to VectorSparkDataSet before conversion.
          var dataSet = VectorSparkSqlDataSetUtils.toVectorSparkSqlDataSet(DataManager.dataManager.dataSet.get(dataTag).asInstanceOf[VectorSparkDataSet[Envelope,String,SimpleFeature]])

          // Converted data is always labelled TABLE, whatever geometry it has; stored labels are
          // merged in as in the vector case, minus DATA_TYPE and REGISTER_TIME.
          var newLabel : Map[String,String] = Map(DataManager.DATA_TYPE -> DataType.TABLE)
          if(dataTag.labelOptions.isDefined){
            newLabel = dataTag.labelOptions.map(_.filterKeys(k => k != DataManager.DATA_TYPE && k != DataManager.REGISTER_TIME)).map(_ ++ newLabel).getOrElse(newLabel)
          }

          DataManager.register(dataSet, Some(newLabel))
          (dataSet, Some(newLabel))
        }
      } else {
        (DataManager.dataManager.dataSet.get(dataTag).asInstanceOf[AtlasDataSet[Envelope, String, Row]], dataTag.labelOptions)
      }
    })
  }

  /**
   * Looks for TABLE, then VECTOR only. A vector hit is converted, registered as TABLE, and its
   * vector entry unregistered; NORMAL data is never looked at, and no match gives (null, None).
   */
  def getOrTransToTable(atlasDataName: AtlasDataName,
                   matchLabelOptions:Option[Map[String,String]]):
  (AtlasDataSet[Envelope,String,Row], Option[Map[String,String]]) = {
    DataManager.getCurrentDataLock(atlasDataName,matchLabelOptions).synchronized({
      //为保证包含[表格], 将dataLabel添加[表格]标签
      var labelMap : Map[String,String] = Map(DataManager.DATA_TYPE -> DataType.TABLE)
      matchLabelOptions.foreach(map => labelMap = map ++ labelMap)
      var dataTag = DataManager.getDataTag(atlasDataName,Some(labelMap))
      if(dataTag == null){
        //若没有, 则获取[矢量]类型数据, [矢量]可直接转换为[表格]
        labelMap = labelMap.filterKeys(key=>key != DataManager.DATA_TYPE) ++ Map(DataManager.DATA_TYPE -> DataType.VECTOR)
        dataTag = DataManager.getDataTag(atlasDataName,Some(labelMap))
        if(dataTag == null) {
          (null,None)
        } else{
          var dataSet = VectorSparkSqlDataSetUtils.toVectorSparkSqlDataSet(DataManager.dataManager.dataSet.get(dataTag).asInstanceOf[VectorSparkDataSet[Envelope,String,SimpleFeature]])
          var newLabel : Map[String,String] = Map(DataManager.DATA_TYPE -> DataType.TABLE)
          if(dataTag.labelOptions.isDefined){
            newLabel = dataTag.labelOptions.map(_.filterKeys(k => k != DataManager.DATA_TYPE && k != DataManager.REGISTER_TIME)).map(_ ++ newLabel).getOrElse(newLabel)
          }
          // The converted table is registered before the source vector entry is dropped by its
          // stored name and labels.
          DataManager.register(dataSet, Some(newLabel))
          //将之前矢量数据删掉
          DataManager.unregister(dataTag.atlasDataName, dataTag.labelOptions)

          (dataSet, Some(newLabel))
        }
      } else {
        (DataManager.dataManager.dataSet.get(dataTag).asInstanceOf[AtlasDataSet[Envelope,String,Row]], dataTag.labelOptions)
      }
    })
  }

  /**
   * Performs the same merge the lookups use but returns it: the caller's labels plus DATA_TYPE
   * VECTOR, which replaces any type the caller gave. None yields only the type entry.
   */
  def addVectorLabel(labelOpt:Option[Map[String,String]]):Map[String,String] = {
    var labelMap : Map[String,String] = Map(DataManager.DATA_TYPE -> DataType.VECTOR)
    labelOpt.foreach(map => labelMap = map ++ labelMap)
    labelMap
  }

  /**
   * 若标签中包含标识, 则将RDD作为临时数据集注册
   */
  def registerWithLabel[T](dataLabel: Option[Map[String, String]], rdd: RDD[T]): Unit = {
    // Nothing is registered unless a label map is given and it has an IDENTITY_SUFFIX key; any
    // other call does nothing.
    if(dataLabel.isDefined) {
      val labelMap = dataLabel.get
      if (labelMap.contains(DataManager.IDENTITY_SUFFIX)) {
        // The new label keeps only the identity value, stamps REGISTER_TIME with the current epoch
        // milliseconds as text, and fixes the type to NORMAL; the caller's other labels are
        // dropped.
        val nLableMap = Map(DataManager.IDENTITY_SUFFIX -> labelMap(DataManager.IDENTITY_SUFFIX),
          DataManager.REGISTER_TIME -> System.currentTimeMillis().toString,
          DataManager.DATA_TYPE -> DataType.NORMAL)

        // The temporary name serves both as the schema name and as the feature type name.
        val tempDataName = AtlasDataName.getTempDataName()
        val tempSchema = new AtlasVectorSchema(tempDataName)
        // The schema declares a single String attribute named id with an empty user-data map and
        // no default geometry, whatever the RDD elements are.
        val attributes = Array(SimpleFeatureTypeUtils.createAttributeDescriptor("id",
          classOf[String], new JHashMap[String, Object](), null, -1))
        tempSchema.setSimpleFeatureType(SimpleFeatureTypeUtils.createSimpleFeatureType(tempDataName,
          attributes, null))
        // The RDD is wrapped as-is in a VectorSparkDataSet with a null first argument and
        // registered under the label built above.
        DataManager.register(new VectorSparkDataSet(null, tempSchema, rdd), Some(nLableMap))
      }
    }
  }
}
