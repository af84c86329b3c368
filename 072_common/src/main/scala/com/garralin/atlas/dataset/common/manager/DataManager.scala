/*
 * Keeps an in-memory registry of data sets keyed by AtlasDataTag (a data name plus a label map)
 * and answers label-based lookups, with a pluggable DataManagerStorage holding the relation graph
 * between tags. The DataManager trait owns two maps that must change together: dataSet, from tag
 * to data set, and dataNameIndex, from data name to that name's tags keyed by their labels.
 * Register, unregister and rename update both maps, then mirror the change into storage nodes.
 * Relation and info queries first resolve a name and partial labels to one tag (getMatchDataTag)
 * or to many (getMatchDataTags). The DataManager object picks one implementation through
 * ServiceLoader when it is first touched, forwards its static calls to it, and also derives view
 * names and per-view lock strings.
 */
package com.garralin.atlas.dataset.common.manager

import java.util.ServiceLoader
import java.util.concurrent.{ConcurrentHashMap, ConcurrentMap}
import com.garralin.atlas.common.error.{ExistException, NotFoundException}
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import org.apache.commons.lang3.StringUtils
import com.garralin.atlas.common.config.AtlasSystemProperties

import scala.collection.JavaConverters._
import org.json4s.jackson.Serialization.write
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.dataset.common.category.TableDS
import org.json4s.DefaultFormats

/**
  * 数据集管理类
  */

/**
  * 图层信息
  *
  * @param atlasDataName 图层坐标（数据名+标签集合）
  * @param labelOptions  图层标签集合
  */
case class AtlasDataTag(atlasDataName: AtlasDataName, var labelOptions: Option[Map[String, String]]) {
  /**
   * Renders this tag, data name and label map included, as a JSON string using json4s
   * DefaultFormats.
   */
  def serialize(): String = {
    implicit val formats = DefaultFormats
    write(this)
  }
}

/**
  * 数据集字段类型
  *
  * @param fieldName 字段名称
  * @param fieldType 字段类型
  */
case class FieldInfo(fieldName: String, fieldType: String)

case class AtlasDataRelation(labelOptions: Option[Map[String, String]])

/**
 * Concrete implementations supply the storage backend, the put, remove and rename hooks,
 * persistence and canProcess; the companion object loads them through ServiceLoader, which needs a
 * public no-argument constructor.
 */
trait DataManager extends LazyLogging {
  /**
   * Primary store from the full tag to its data set; stored labels carry the registration time
   * added by put, so an entry is reached with the tag returned by the lookup methods, not with one
   * rebuilt from a caller's labels.
   */
  val dataSet: ConcurrentMap[AtlasDataTag, AtlasDataSet[_, _, _]] = new ConcurrentHashMap[AtlasDataTag, AtlasDataSet[_, _, _]]()
  /**
   * Secondary index from data name to the tags under it, keyed by label map; register, unregister
   * and rename edit it alongside dataSet, and an inner map left empty is dropped, so containsKey
   * means the name still has a tag.
   */
  val dataNameIndex: ConcurrentHashMap[AtlasDataName, ConcurrentMap[Option[Map[String, String]], AtlasDataTag]] = new ConcurrentHashMap[AtlasDataName, ConcurrentMap[Option[Map[String, String]], AtlasDataTag]]()

  /**
   * View name to a single canonical String instance, filled by DataManager.getCurrentDataLock and
   * pruned by suffix in DataManager.unregister(labels).
   */
  val layerLocks: ConcurrentMap[String, String] = new ConcurrentHashMap[String, String]()

  protected def getDataManagerStorage: DataManagerStorage

  /**
   * Called by put after the labels are final and before the maps are written, so an implementation
   * sees the stored form of the tag.
   */
  protected def putHook[Q, R, T](atlasDataTag: AtlasDataTag, atlasDataSet: AtlasDataSet[Q, R, T])

  /**
   * Adds REGISTER_TIME in milliseconds; it sits on the right of ++ so it overrides any caller
   * value, and a tag with no labels gets a map holding only this key. Example: Some(Map(a -> 1))
   * becomes Some(Map(a -> 1, REGISTER_TIME -> now)). It mutates the var, which is why put runs it
   * before the tag becomes a map key whose hash includes the labels.
   */
  private def addCurrentTime(atlasDataTag: AtlasDataTag): Unit = {
    var label = Map[String, String](
      DataManager.REGISTER_TIME -> System.currentTimeMillis().toString
    )
    if (atlasDataTag.labelOptions.isDefined) {
      label = atlasDataTag.labelOptions.get ++ label
    }
    atlasDataTag.labelOptions = Some(label)
  }

  /**
   * For a name with a non-empty namespace, drops IDENTITY_SUFFIX from the labels; the lookups
   * strip the same key from queries, so both sides agree. Example: namespace ns with
   * {IDENTITY_SUFFIX -> u1, k -> v} is stored as {k -> v, REGISTER_TIME -> now}; without a
   * namespace the key stays.
   */
  private def handleNameSpace(atlasDataTag: AtlasDataTag): Unit = {
    if (atlasDataTag.labelOptions.isDefined
      && StringUtils.isNotEmpty(atlasDataTag.atlasDataName.nameSpace)
      && atlasDataTag.labelOptions.get.contains(DataManager.IDENTITY_SUFFIX)) {
      val nLabelMap = atlasDataTag.labelOptions.get.filterKeys(!StringUtils.equals(DataManager.IDENTITY_SUFFIX, _))
      if (nLabelMap.isEmpty)
        atlasDataTag.labelOptions = None
      else
        atlasDataTag.labelOptions = Some(nLabelMap)
    }
  }

  /**
   * Order matters: the labels are finalised first, the hook sees the final tag, and only then do
   * the maps take the tag as a key. The inner index key is the whole label map, timestamp
   * included, so two registrations of one name clash only when every label, the time too, is
   * equal.
   */
  private def put[Q, R, T](atlasDataTag: AtlasDataTag, atlasDataSet: AtlasDataSet[Q, R, T]): Unit = {
    addCurrentTime(atlasDataTag)

    handleNameSpace(atlasDataTag)

    putHook(atlasDataTag, atlasDataSet)

    dataSet.put(atlasDataTag, atlasDataSet)

    val innerMap = dataNameIndex.computeIfAbsent(atlasDataTag.atlasDataName,
      _ => new ConcurrentHashMap[Option[Map[String, String]], AtlasDataTag]())
    // An identical label map already indexed under this name raises ExistException, and the
    // existing index entry is left as it was.
    if (innerMap.get(atlasDataTag.labelOptions) != null) {
      throw new ExistException("已存在数据标签:" + atlasDataTag)
    }
    innerMap.put(atlasDataTag.labelOptions, atlasDataTag)
  }

  /**
    * 注册数据集
    */
  def register[Q, R, T](atlasDataSet: AtlasDataSet[Q, R, T], labelOptions: Option[Map[String, String]]): Unit = {
    // The data name comes from the data set's schema; the caller's labels are the starting point
    // that put extends and may strip.
    val atlasDataTag = AtlasDataTag(atlasDataSet.getAtlasSchema.getDataName, labelOptions)
    put(atlasDataTag, atlasDataSet)

    // The storage node is added only after put returns, so an ExistException leaves storage
    // untouched.
    getDataManagerStorage.addNode(atlasDataTag)
    logger.info("完成注册数据源:" + atlasDataSet.getAtlasSchema.getDataName)
  }

  /**
   * Resolves a name and partial labels to exactly one tag, returning null when the name is
   * unknown, nothing matches, or more than one tag matches. With no query labels it succeeds only
   * when the name has a single tag. Otherwise a tag matches when every query key, minus
   * IDENTITY_SUFFIX for namespaced names, is in its labels with an equal value; tags without
   * labels never match.
   */
  def getMatchDataTag(dataName: AtlasDataName, matchLabel: Option[Map[String, String]]): AtlasDataTag = {
    if (!dataNameIndex.containsKey(dataName)) {
      logger.debug("数据集匹配失败，不存在数据集:" + dataName)
      return null
    }
    val dataLabelsMap = dataNameIndex.get(dataName)
    // 如果标签集合为空，在存在数据标签大于1个的情况下，无法确定数据对象
    if (matchLabel.isEmpty) {
      if (dataLabelsMap.size() > 1) {
        implicit val formats = DefaultFormats
        logger.debug(s"数据:$dataName, 查询标签为空，且存在${dataLabelsMap.size()}个数据标签:${dataLabelsMap.asScala.values.mkString(",")}，无法准确定位数据!")
        null
      } else {
        dataLabelsMap.asScala.values.head
      }
    } else {
      // Example: tags labelled {a -> 1, b -> x} and {a -> 2, b -> x}; query {a -> 1} keeps only
      // the first, query {b -> x} keeps both and yields null, and an empty query map matches every
      // tag that has labels.
      val mLabelArray = dataLabelsMap.asScala.keySet.toArray.filter { dataLabelsOpt =>
        if (dataLabelsOpt.isEmpty) {
          false
        } else {
          val dataLabels = dataLabelsOpt.get
          val matchLabels = matchLabel.get

          var matchLabelKeys = matchLabels.keySet
          if (StringUtils.isNotEmpty(dataName.nameSpace)
            && matchLabelKeys.contains(DataManager.IDENTITY_SUFFIX)) {
            // 带有命名空间的数据，默认会加入identity的后缀标签，为了匹配到数据，需要提出掉标签集合中的该项
            val matchKeyBuffer = matchLabelKeys.toBuffer
            matchKeyBuffer.remove(matchKeyBuffer.indexOf(DataManager.IDENTITY_SUFFIX))
            matchLabelKeys = matchKeyBuffer.toSet
          }

          matchLabelKeys.forall { labelKey =>
            dataLabels.contains(labelKey) && dataLabels(labelKey).equals(matchLabels(labelKey))
          }
        }
      }

      if (mLabelArray == null || mLabelArray.isEmpty) {
        logger.debug("未找到匹配的数据: " + dataName + "， 查询标签为: " + matchLabel)
        null
      } else if (mLabelArray.size > 1) {
        implicit val formats = DefaultFormats
        logger.debug(s"数据:$dataName, 查询标签为:${write(matchLabel.get)}，且存在${mLabelArray.length}个数据标签:${write(dataLabelsMap)}，无法准确定位数据!")
        null
      } else {
        // The matched key is the label map itself, so the inner index maps it straight back to its
        // tag.
        dataLabelsMap.get(mLabelArray.head)
      }
    }
  }

  /**
   * Like getMatchDataTag but returns every match: all tags of the name when no labels are given,
   * otherwise the matching subset. It returns null, not an empty Seq, when the name is unknown or
   * nothing matches, so callers check for both. The order follows hash-map iteration, not
   * registration.
   */
  def getMatchDataTags(dataName: AtlasDataName, matchLabel: Option[Map[String, String]]): Seq[AtlasDataTag] = {
    if (!dataNameIndex.containsKey(dataName)) {
      logger.error("数据集匹配失败，不存在数据集:" + dataName)
      return null
    }
    val dataLabelsMap = dataNameIndex.get(dataName)
    // 标签集合为空时，返回该数据名下的所有数据标签
    if (matchLabel.isEmpty) {
      return dataLabelsMap.asScala.values.toSeq
    }

    val mLabelArray = dataLabelsMap.asScala.keySet.toArray.filter { dataLabelsOpt =>
      if (dataLabelsOpt.isEmpty) {
        false
      } else {
        val dataLabels = dataLabelsOpt.get
        val matchLabels = matchLabel.get

        var matchLabelKeys = matchLabels.keySet
        if (StringUtils.isNotEmpty(dataName.nameSpace)
          && matchLabelKeys.contains(DataManager.IDENTITY_SUFFIX)) {
          // 带有命名空间的数据，默认会加入identity的后缀标签，为了匹配到数据，需要提出掉标签集合中的该项
          val matchKeyBuffer = matchLabelKeys.toBuffer
          matchKeyBuffer.remove(matchKeyBuffer.indexOf(DataManager.IDENTITY_SUFFIX))
          matchLabelKeys = matchKeyBuffer.toSet
        }

        matchLabelKeys.forall { labelKey =>
          dataLabels.contains(labelKey) && dataLabels(labelKey).equals(matchLabels(labelKey))
        }
      }
    }

    if (mLabelArray == null || mLabelArray.isEmpty) {
      logger.error(s"未找到匹配的数据标签!")
      null
    } else {
      mLabelArray.map(dataLabelsMap.get).toSeq
    }
  }

  /**
   * Each side must resolve to exactly one tag; an unknown or ambiguous side throws
   * NotFoundException before storage is touched, and dataRelationOption is stored as the edge
   * value from first to second.
   */
  def addRelation(firstDataName: AtlasDataName,
                  firstMatchLabel: Option[Map[String, String]],
                  secondaryDataName: AtlasDataName,
                  secondaryMatchLabel: Option[Map[String, String]],
                  dataRelationOption: Option[Map[String, String]]): Unit = {
    val firstDataTag = getMatchDataTag(firstDataName, firstMatchLabel)
    if (firstDataTag == null) {
      throw new NotFoundException("没有通过数据名称和标签找到父数据集:" + firstDataName)
    }
    val secondaryDataTag = getMatchDataTag(secondaryDataName, secondaryMatchLabel)
    if (secondaryDataTag == null) {
      throw new NotFoundException("没有通过数据名称和标签找到子数据集:" + secondaryDataName)
    }
    getDataManagerStorage.putEdgeValue(firstDataTag, secondaryDataTag, dataRelationOption)
    logger.info("完成" + firstDataTag + "与" + secondaryDataTag + "数据关系绑定")
  }

  /**
   * Returns whether the tag may be deleted; the name-based unregister keeps the tag when this is
   * false, and deleteIfRelated is passed through unchanged.
   */
  protected def removeHook[Q, R, T](atlasDataTag: AtlasDataTag, deleteIfRelated: Boolean): Boolean

  def unregister[Q, R, T](atlasDataName: AtlasDataName, matchLabelOptions: Option[Map[String, String]]): Unit =
    // Delegates with deleteIfRelated set to true.
    unregister(atlasDataName, matchLabelOptions, true)

  /**
   * Each tag matched by name and labels is offered to removeHook. An approved tag leaves dataSet,
   * the name index (the name goes too when its last tag does) and the storage graph; a refused tag
   * stays everywhere. No match is a silent return.
   */
  def unregister[Q, R, T](atlasDataName: AtlasDataName, matchLabelOptions: Option[Map[String, String]], deleteIfRelated: Boolean): Unit = {
    val atlasDataTags = getMatchDataTags(atlasDataName, matchLabelOptions)
    if (atlasDataTags == null || atlasDataTags.isEmpty) {
      return
    }
    for (i <- atlasDataTags.indices) {
      val atlasDataTag = atlasDataTags(i)
      val isDelete = removeHook(atlasDataTag, deleteIfRelated)
      if (isDelete) {
        dataSet.remove(atlasDataTag)

        val dataNameMap = dataNameIndex.get(atlasDataName)
        dataNameMap.remove(atlasDataTag.labelOptions)
        if (dataNameMap.isEmpty) {
          dataNameIndex.remove(atlasDataName)
        }
        getDataManagerStorage.removeNode(atlasDataTag)
        logger.info("成功移除数据:" + atlasDataName)
      } else {
        logger.info("数据有关联信息，未删除:" + atlasDataName)
      }
    }
  }

  /**
    * 批量按标签移除数据
    * matchLabelOptions为空时，移除所有数据
    */
  def unregister[Q, R, T](matchLabelOptions: Option[Map[String, String]]): Unit = {
    // None selects every registered tag, while Some scans all names with the label-only matcher,
    // so the same labels can remove data under many names.
    val atlasDataTags: Seq[AtlasDataTag] = if (matchLabelOptions.isEmpty) {
      dataSet.keySet().asScala.toSeq
    } else {
      getMatchDataTag(matchLabelOptions.get)
    }

    for (atlasIndex <- atlasDataTags.indices) {
      val atlasDataTag = atlasDataTags(atlasIndex)
      // The removeHook result is not checked here, so every selected tag is removed from the maps
      // and storage.
      removeHook(atlasDataTag, true)
      dataSet.remove(atlasDataTag)

      // The index is looked up by the tag's own name, since tags selected by labels alone can
      // belong to different names.
      val dataNameMap = dataNameIndex.get(atlasDataTag.atlasDataName)
      if (dataNameMap != null && !dataNameMap.isEmpty) {
        dataNameMap.remove(atlasDataTag.labelOptions)
        if (dataNameMap.isEmpty) {
          dataNameIndex.remove(atlasDataTag.atlasDataName)
        }
      } else {
        //dataSet和dataNameIndex是冗余的, 所以相互之间可能有不一致的情况; 重复删除不会报错
        dataNameIndex.remove(atlasDataTag.atlasDataName)
      }
      getDataManagerStorage.removeNode(atlasDataTag)
      logger.info("成功移除数据:" + atlasDataTag.atlasDataName)
    }
  }

  /**
   * Label-only match over every tag in dataSet: each query pair must be present with an equal
   * value (StringUtils.equals also treats two nulls as equal). Unlike the name-based lookup it
   * keeps IDENTITY_SUFFIX in the query, and an empty query map matches every tag that has labels.
   */
  def getMatchDataTag(matchLabel: Map[String, String]): Seq[AtlasDataTag] = {
    dataSet.keySet().asScala.toArray.filter { atlasDataTag =>
      if (atlasDataTag.labelOptions.isEmpty) {
        false
      } else {
        val labelMap = atlasDataTag.labelOptions.get
        matchLabel.forall { case (key, value) =>
          labelMap.contains(key) && StringUtils.equals(labelMap(key), value)
        }
      }
    }.toSeq
  }

  /**
    * 获取指定数据
    */
  def get[Q, R, T](atlasDataName: AtlasDataName, matchLabelOptions: Option[Map[String, String]]): (AtlasDataSet[Q, R, T], Option[Map[String, String]]) = {
    // Returns the data set together with its stored labels, register time included, or (null,
    // None) on no match or an ambiguous one. The cast is unchecked, so wrong Q, R, T fail only
    // where the values are used.
    val atlasDataTag = getMatchDataTag(atlasDataName, matchLabelOptions)
    if (atlasDataTag == null) {
      logger.warn("没有找到匹配的数据!")
      (null, None)
    } else {
      logger.info("成功匹配数据:" + atlasDataName)
      (dataSet.get(atlasDataTag).asInstanceOf[AtlasDataSet[Q, R, T]], atlasDataTag.labelOptions)
    }
  }

  /**
    * 数据重命名
    */
  def rename(atlasDataName: AtlasDataName,
             matchLabelOptions: Option[Map[String, String]],
             newName: AtlasDataName): Unit = {
    // 前后名称不一致时，才需要执行重命名逻辑
    if (atlasDataName.toString != newName.toString) {
      // 1. 检测数据重命名结果是否已经存在，如果存在，则抛出异常
      val existDataTags = getMatchDataTags(newName, matchLabelOptions)
      // The target check reuses the source labels: with None, any data already under newName
      // blocks the rename; with labels, only tags matching them do.
      if (existDataTags != null && existDataTags.nonEmpty) {
        throw new ExistException("已存在数据:" + existDataTags.mkString(","))
      }

      // 2. 获取匹配到的数据集标签列表
      val dataTags = getMatchDataTags(atlasDataName, matchLabelOptions)
      // A null result becomes an empty Seq, so renaming missing data does nothing. Each new tag
      // keeps the old labels, register time included, and only its name changes.
      Option(dataTags).getOrElse(Seq.empty[AtlasDataTag]).foreach { dataTag =>
        val nDataTag = AtlasDataTag(newName, dataTag.labelOptions)

        // 3. 修改表数据名称
        if (dataSet.get(dataTag).isInstanceOf[TableDS]) {
          // Table data gets renameTable before the maps are re-keyed, so the implementation still
          // finds the old tag in dataSet.
          renameTable(dataTag, nDataTag)
        }

        // 4. 修改数据集名称
        renameDataTag(dataTag, nDataTag)

        // 5. 修改数据集对应的图数据名称
        getDataManagerStorage.renameNode(dataTag, nDataTag)
      }
    }
  }

  protected def renameTable(rawDataTag: AtlasDataTag, nDataTag: AtlasDataTag)

  /**
   * Moves one data set from rawDataTag to newDataTag: the data set is renamed, dataSet is
   * re-keyed, and the index entry moves between names, dropping the old name once its last tag has
   * left. It does not touch storage; rename calls renameNode afterwards.
   */
  def renameDataTag(rawDataTag: AtlasDataTag, newDataTag: AtlasDataTag): Unit = {
    // Read first, because the value must be stored under the new key after the old key is removed.
    val data = dataSet.get(rawDataTag)
    data.setDataName(newDataTag.atlasDataName)

    // 1. 修改dataSet: ConcurrentMap[AtlasDataTag, AtlasDataSet[_, _, _]]的key值
    dataSet.remove(rawDataTag)
    dataSet.put(newDataTag, data)

    // 2. 修改dataNameIndex: ConcurrentHashMap[AtlasDataName, ConcurrentMap[Option[Map[String, String]], AtlasDataTag]]
    val rawDataNameMap = dataNameIndex.get(rawDataTag.atlasDataName)
    rawDataNameMap.remove(rawDataTag.labelOptions)
    if (rawDataNameMap.isEmpty) {
      dataNameIndex.remove(rawDataTag.atlasDataName)
    }

    val nDataNameMap = dataNameIndex.computeIfAbsent(newDataTag.atlasDataName,
      _ => new ConcurrentHashMap[Option[Map[String, String]], AtlasDataTag]())
    nDataNameMap.put(newDataTag.labelOptions, newDataTag)
  }

  /**
    * 数据持久化
    */
  protected def persistData(atlasDataName: AtlasDataName, labelOptions: Option[Map[String, String]])

  protected def unPersistData(atlasDataName: AtlasDataName, labelOptions: Option[Map[String, String]])

  /**
   * Used by DataManager.getDataManager to choose an implementation; it receives the configured
   * manager value under DATA_MANAGER_CONFIG and the framework under
   * AtlasSystemProperties.ATLAS_FRAMEWORK.
   */
  def canProcess(canParams: Map[String, String]): Boolean

  /**
    * 获取两个数据的关系
    */
  def getDataRelation(firstDataName: AtlasDataName,
                      firstMatchLabel: Option[Map[String, String]],
                      secondaryDataName: AtlasDataName,
                      secondaryLabelOptions: Option[Map[String, String]]): Option[Map[String, String]] = {
    // 1. 判断父数据类型是否存在
    val firstDataTag = getMatchDataTag(firstDataName, firstMatchLabel)
    // Both sides must resolve to exactly one tag; a null from getMatchDataTag, whether the name is
    // unknown or the labels are ambiguous, becomes NotFoundException.
    if (firstDataTag == null) {
      logger.warn("没有找到匹配的数据!")
      throw new NotFoundException("没有匹配到数据!")
    }
    logger.info("成功匹配数据:" + firstDataName)

    // 2. 判断子数据类型是否存在
    val secondaryDataTag = getMatchDataTag(secondaryDataName, secondaryLabelOptions)
    if (secondaryDataTag == null) {
      logger.warn("没有找到匹配的数据!")
      throw new NotFoundException("没有匹配到数据!")
    }
    logger.info("成功匹配数据:" + secondaryDataName)

    getDataManagerStorage.getDataRelation(firstDataTag, secondaryDataTag)
  }

  /**
    * 获取指定数据的前数据及对应关系
    */
  def getPreDataTag(atlasDataName: AtlasDataName, labelOptions: Option[Map[String, String]]): Seq[AtlasDataTag] = {
    // 1. 判断数据类型是否存在
    val firstDataTag = getMatchDataTag(atlasDataName, labelOptions)
    // Ambiguous labels fail here just as unknown names do, since getMatchDataTag returns null for
    // both.
    if (firstDataTag == null) {
      logger.warn("没有找到匹配的数据!")
      throw new NotFoundException("没有匹配到数据!")
    }
    logger.info("成功匹配数据:" + atlasDataName)

    // Predecessors come from the storage graph, not from the in-memory maps.
    getDataManagerStorage.getPreDataTag(firstDataTag)
  }

  /**
    * 获取指定数据的后数据及对应关系
    */
  def getBehDataTag(atlasDataName: AtlasDataName, labelOptions: Option[Map[String, String]]): Seq[AtlasDataTag] = {
    // 1. 判断数据类型是否存在
    val dataTag = getMatchDataTag(atlasDataName, labelOptions)
    if (dataTag == null) {
      logger.warn("没有匹配到数据!")
      throw new NotFoundException("没有匹配到数据")
    }
    logger.info("成功匹配到数据:" + atlasDataName)

    getDataManagerStorage.getBehDataTag(dataTag)
  }

  /**
    * 获取指定数据的前/后数据及对应关系
    */
  def getAllDataRelation(atlasDataName: AtlasDataName, labelOptions: Option[Map[String, String]]): Seq[AtlasDataTagPair] = {
    // 1. 判断数据类型是否存在
    val dataTag = getMatchDataTag(atlasDataName, labelOptions)
    if (dataTag == null) {
      logger.warn("没有匹配到数据!")
      throw new NotFoundException("没有匹配到数据")
    }
    logger.info("成功匹配到数据:" + atlasDataName)

    getDataManagerStorage.getAllDataRelation(dataTag)
  }

  /**
    * 获取指定数据的指定信息
    */
  def getSpecifyDataInfo(atlasDataTag: AtlasDataTag, key: String): String = {
    // The tag's name and labels act as a query, so a partial label set may match several tags; the
    // last in hash-map iteration order is used, which need not be the latest registered.
    val dataTags = getMatchDataTags(atlasDataTag.atlasDataName, atlasDataTag.labelOptions)
    if (dataTags == null || dataTags.isEmpty) {
      throw new NotFoundException("未找到指定的数据" + atlasDataTag + "的信息")
    }

    getSpecifyDataInfo(dataSet.get(dataTags.last), key)
  }

  protected def getSpecifyDataInfo(atlasDataSet: AtlasDataSet[_, _, _], key: String): String

  /**
    * 获取指定数据的所有信息
    */
  def getAllDataInfo(atlasDataTag: AtlasDataTag): Map[String, String] = {
    // Same resolution as getSpecifyDataInfo: several matches are allowed and the last one is
    // taken.
    val dataTags = getMatchDataTags(atlasDataTag.atlasDataName, atlasDataTag.labelOptions)
    if (dataTags == null || dataTags.isEmpty) {
      throw new NotFoundException("未找到指定的数据" + atlasDataTag + "的信息")
    }

    getAllDataInfo(dataSet.get(dataTags.last))
  }

  protected def getAllDataInfo(atlasDataSet: AtlasDataSet[_, _, _]): Map[String, String]
}

object DataManager {
  /**
   * Label key holding the registration time in epoch milliseconds, written by addCurrentTime.
   */
  val REGISTER_TIME = "atlas.data.register.time"

  val DATA_TYPE = "atlas.data.type"

  /**
   * Label key for the identity suffix: removed from the stored labels of namespaced data, ignored
   * in namespaced name lookups, appended to view names, and used to prune layerLocks.
   */
  val IDENTITY_SUFFIX = "atlas.data.identity.suffix"

  object DataType {
    val VECTOR = "vector"
    val RASTER = "raster"
    val NORMAL = "normal"
    val TABLE = "table"
    val GRAPH = "graph"
  }

  object DataDesc {
    val BOUNDARY = "atlas.data.boundary"
    val CRS = "atlas.data.crs"
    val FIELDS = "atlas.data.fields"
    val DEFAULT_GEOMETRY = "atlas.data.default.geometry.field"
    val OID_FIELDS = "atlas.data.oid.fields"

    /**
     * True only for the five descriptor keys above; the array is rebuilt on each call.
     */
    def contains(key: String): Boolean = {
      Array(BOUNDARY, CRS, FIELDS, DEFAULT_GEOMETRY, OID_FIELDS).contains(key)
    }
  }

  val DATA_MANAGER_CONFIG = "atlas.data.manager.config"

  /**
   * Initialised when the object is first touched, so a missing config entry or implementation
   * makes that first access fail. Being a var, it can be replaced, and every forwarder reads its
   * current value.
   */
  var dataManager: DataManager = getDataManager

  private def getDataManager: DataManager = {
    val dataManagerOpt = AtlasSystemProperties.getProperty(DataManager.DATA_MANAGER_CONFIG)
    if (dataManagerOpt == null) {
      throw new NotFoundException("没有在配置文件中找到配置项:" + DataManager.DATA_MANAGER_CONFIG)
    }
    val framework = AtlasSystemProperties.getFramework
    // ServiceLoader instantiates implementations lazily as the iterator advances, and find stops
    // at the first whose canProcess accepts, so discovery order decides between several that would
    // accept.
    val dataManagers = ServiceLoader.load(classOf[DataManager]).iterator().asScala
    val dmOpt = dataManagers.find(_.canProcess(Map(DataManager.DATA_MANAGER_CONFIG -> dataManagerOpt,
      AtlasSystemProperties.ATLAS_FRAMEWORK -> framework)))
    if (dmOpt.isDefined) {
      dmOpt.get
    } else {
      throw new NotFoundException("未找到DataManager的实现类!")
    }
  }

  /**
    * 注册数据集
    */
  def register[Q, R, T](atlasDataSet: AtlasDataSet[Q, R, T],
                        labelOptions: Option[Map[String, String]]): Unit = {
    dataManager.register(atlasDataSet, labelOptions)
  }

  def unregister[Q, R, T](atlasDataName: AtlasDataName, matchLabelOptions: Option[Map[String, String]]): Unit = {
    dataManager.unregister(atlasDataName, matchLabelOptions)
  }

  def unregister[Q, R, T](atlasDataName: AtlasDataName, matchLabelOptions: Option[Map[String, String]], deleteIfRelated: Boolean): Unit = {
    dataManager.unregister(atlasDataName, matchLabelOptions, deleteIfRelated)
  }

  /**
    * 批量按标签移除数据
    */
  def unregister[Q, R, T](matchLabelOptions: Option[Map[String, String]]): Unit = {
    dataManager.unregister(matchLabelOptions)
    // After removal by labels, lock strings ending with the given identity suffix are dropped,
    // ignoring case; for example, suffix u1 removes the lock for view ns_roads_u1. Keys are copied
    // to an array first, so removal does not run over the live key view.
    if (matchLabelOptions.exists(_.contains(DataManager.IDENTITY_SUFFIX))) {
      val lockKeys = dataManager.layerLocks.keySet().asScala.toArray
      val identitySuffix = matchLabelOptions.get(DataManager.IDENTITY_SUFFIX)
      lockKeys
        .filter(StringUtils.endsWithIgnoreCase(_, identitySuffix))
        .foreach(k => dataManager.layerLocks.remove(k))
    }
  }

  /**
    * 获取指定数据
    */
  def get[Q, R, T](atlasDataName: AtlasDataName, matchLabelOptions: Option[Map[String, String]]): (AtlasDataSet[Q, R, T], Option[Map[String, String]]) = {
    dataManager.get(atlasDataName, matchLabelOptions)
  }

  /**
    * 数据重命名
    */
  def rename(atlasDataName: AtlasDataName,
             matchLabelOptions: Option[Map[String, String]],
             newName: AtlasDataName): Unit = {
    dataManager.rename(atlasDataName, matchLabelOptions, newName)
  }

  /**
   * Returns one canonical String per view name: computeIfAbsent stores the name itself the first
   * time, and later calls with an equal name get that same instance back. The name is built from
   * the labels passed in, identity suffix included.
   */
  def getCurrentDataLock(atlasDataName: AtlasDataName, labelOptions: Option[Map[String, String]]): String = {
    val identityName = getViewName(AtlasDataTag(atlasDataName, labelOptions))
    dataManager.layerLocks.computeIfAbsent(identityName, k => k)
  }

  /**
    * 获取数据标签
    */
  def getDataTag(atlasDataName: AtlasDataName, matchLabelOptions: Option[Map[String, String]]): AtlasDataTag = {
    dataManager.getMatchDataTag(atlasDataName, matchLabelOptions)
  }

  /**
    * 固定两个数据集的关系
    */
  def addRelation(fatherDataName: AtlasDataName,
                  fatherMatchLabel: Option[Map[String, String]],
                  atlasDataName: AtlasDataName,
                  labelOptions: Option[Map[String, String]],
                  dataRelationOption: Option[Map[String, String]]): Unit = {
    dataManager.addRelation(fatherDataName, fatherMatchLabel, atlasDataName, labelOptions, dataRelationOption)
  }

  /**
    * 获取两个数据的关系
    */
  def getDataRelation(fatherDataName: AtlasDataName,
                      fatherMatchLabel: Option[Map[String, String]],
                      atlasDataName: AtlasDataName,
                      labelOptions: Option[Map[String, String]]): Option[Map[String, String]] = {
    dataManager.getDataRelation(fatherDataName, fatherMatchLabel, atlasDataName, labelOptions)
  }

  /**
    * 获取指定数据的前数据及对应关系
    */
  def getPreDataTag(atlasDataName: AtlasDataName, labelOptions: Option[Map[String, String]]): Seq[AtlasDataTag] = {
    dataManager.getPreDataTag(atlasDataName, labelOptions)
  }

  /**
    * 获取指定数据的后数据及对应关系
    */
  def getBehDataTag(atlasDataName: AtlasDataName, labelOptions: Option[Map[String, String]]): Seq[AtlasDataTag] = {
    dataManager.getBehDataTag(atlasDataName, labelOptions)
  }

  /**
    * 获取指定数据的前/后数据及对应关系
    */
  def getAllDataRelation(atlasDataName: AtlasDataName, labelOptions: Option[Map[String, String]]): Seq[AtlasDataTagPair] = {
    dataManager.getAllDataRelation(atlasDataName, labelOptions)
  }

  /**
   * Builds namespace_localName, then appends _suffix when isAddIdentity is set and the labels
   * carry IDENTITY_SUFFIX. Example: namespace ns, local name roads and suffix u1 give ns_roads_u1,
   * while no namespace and no labels give roads. A suffix key with an empty value still leaves a
   * trailing underscore.
   */
  def getViewName(atlasDataTag: AtlasDataTag, isAddIdentity: Boolean = true): String = {
    val sb = new StringBuilder
    if (StringUtils.isNotEmpty(atlasDataTag.atlasDataName.nameSpace)) {
      sb.append(atlasDataTag.atlasDataName.nameSpace)
      sb.append("_")
    }
    sb.append(atlasDataTag.atlasDataName.localName)

    if (isAddIdentity) {
      if (atlasDataTag.labelOptions.isDefined
        && atlasDataTag.labelOptions.get.contains(DataManager.IDENTITY_SUFFIX)) {
        sb.append("_")

        val suffix = atlasDataTag.labelOptions.get.apply(DataManager.IDENTITY_SUFFIX)
        if (StringUtils.isNotEmpty(suffix)) {
          sb.append(suffix)
        }
      }
    }
    sb.toString()
  }

  /**
    * 数据持久化
    */
  def persistData(atlasDataName: AtlasDataName, labelOptions: Option[Map[String, String]]): Unit = {
    dataManager.persistData(atlasDataName, labelOptions)
  }

  def unPersistData(atlasDataName: AtlasDataName, labelOptions: Option[Map[String, String]]): Unit = {
    dataManager.unPersistData(atlasDataName, labelOptions)
  }

  def getSpecifyDataInfo(atlasDataTag: AtlasDataTag, key: String): String = {
    dataManager.getSpecifyDataInfo(atlasDataTag, key)
  }

  def getAllDataInfo(atlasDataTag: AtlasDataTag): Map[String, String] = {
    dataManager.getAllDataInfo(atlasDataTag)
  }
}
