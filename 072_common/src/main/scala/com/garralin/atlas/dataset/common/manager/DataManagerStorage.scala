package com.garralin.atlas.dataset.common.manager

/**
 * Tags are graph nodes and relations are directed edges from an upstream tag to a downstream one.
 * putEdgeValue takes the upstream tag first; getPreDataTag and getBehDataTag walk the edges in
 * opposite directions.
 */
trait DataManagerStorage{

  /**
   *  查询数据关联关系
   * @param dataU 数据资源U
   * @param dataV 数据资源V
   * @return 如果存在，则返回关联关系描述
   */
  def getDataRelation(dataU:AtlasDataTag, dataV:AtlasDataTag) : Option[Map[String, String]]

  /**
   * 上联数据资源
   * @param dataTag 下联资源标签
   * @return 上联资源列表
   */
  def getPreDataTag(dataTag: AtlasDataTag): Seq[AtlasDataTag]

  /**
   * 下联数据资源
   * @param dataTag 上联资源标签
   * @return 下联资源列表
   */
  def getBehDataTag(dataTag: AtlasDataTag): Seq[AtlasDataTag]

  /**
   * 查询某个数据资源的所有关联数据资源
   * @param dataTag 数据资源（上联/下联）
   * @return 关联资源列表
   */
  def getAllDataRelation(dataTag:AtlasDataTag) : Seq[AtlasDataTagPair]

  /**
   * 增加新节点
   * @param atlasDataTag 数据标签
   */
  def addNode(atlasDataTag: AtlasDataTag): Unit

  /**
   * 删除节点
   * @param atlasDataTag 数据标签
   */
  def removeNode(atlasDataTag: AtlasDataTag):Unit

  /**
   * 新增数据关系
   * @param fatherDataTag 上联资源
   * @param atlasDataTag 下联资源
   * @param dataRelationOption 关系值
   */
  def putEdgeValue(fatherDataTag: AtlasDataTag,
                   atlasDataTag: AtlasDataTag,
                   dataRelationOption: Option[Map[String, String]]): Unit

  /**
   * 修改节点名称
   * @param rawAtlasDataTag 原始节点值
   * @param newAtlasDataTag 新节点值
   */
  def renameNode(rawAtlasDataTag: AtlasDataTag,
                 newAtlasDataTag: AtlasDataTag): Unit

}
