/*
 * Accessor interface supplying the keys, process names and integer codes used to configure and
 * name spatial and graph processing steps. Values come from an implementation, so callers read
 * them through an instance rather than static fields, and each key is expected to pair with the
 * process name in its group.
 */
package com.garralin.atlas.data.vector.spark.common.rpc.common;

public interface Constants {
  String schemaFilterCql();
  String schemaSelectColumns();
  String jobManagerYes();

  String fieldCalculatorMode();
  String fieldCalculatorProcessName();
  /**
   * Unlike its neighbours this returns an int code, not a string key.
   */
  int fieldCalculatorModeMulti();
  String fieldCalculatorExpression();
  String fieldCalculatorFieldName();
  String fieldCalculatorIsNew();

  String calculateTarget();
  String calculateFieldName();
  String calculateTargetStArea();
  String calculateTargetGeodesicArea();
  String calculateTargetProjectArea();
  String calculateProcessName();

  String geometryGeneratorProcessName();
  String geometryGeneratorSqlExpression();
  String geometryGeneratorGeomName();
  String geometryGeneratorGeomSrid();
  String geometryGeneratorGeomBoundary();
  String overlayRelateProcessName();
  String fieldRenameProcessName();
  String transformCrsProcessName();
  String transformTargetCrs();
  String statisticProcessName();
  String statisticBalanceDiffName();
  String statisticByColumnProcessName();
  String staticByColPropertyField();
  String staticByColRowProperty();
  String fieldJoinLeftBaseFields();
  String fieldJoinRightBaseFields();
  String fieldJoinProcessName();
  String filterProcessName();
  String filterExpression();
  String filterSelectFields();
  /**
   * Buffer side and end types are integer codes, while bufferSideType() and bufferEndType() return
   * the string keys under which those codes are looked up.
   */
  int bufferSideTypeFull();
  int bufferSideTypeLeft();
  int bufferSideTypeRight();
  int bufferSideTypeOutSideOnly();
  int bufferEndTypeRound();
  int bufferEndTypeFlat();
  String intersectionProcessName();
  String intersectionIsRepair();
  String intersectionLeftSuffix();
  String intersectionRightSuffix();
  String fieldRemoveProcessRmFields();
  String fieldRemoveProcessName();
  String runSqlExpression();
  String runSqlProcessName();
  String connectedComponentsProcessName();
  String connectedComponentsFieldName();
  String bufferEndType();
  String bufferSideType();
  String bufferProcessName();
  String sqlStatisticLayerOrder();
  String sqlTableExtentSuffix();

  String clipProcessName();
  String eraseProcessName();
  String updateProcessName();
  String unionProcessName();
  String identityProcessName();
  String dissolveProcessName();
  String dissolveGroupFields();

  String fieldRenameOldField();
  String fieldRenameNewField();

  String gridSplitProcessName();
  String gridSplitRecomputeFields();
  String gridSplitMode();
  /**
   * The one int-valued member of the grid split group; the others are string keys.
   */
  int gridSplitDistinct();
  String gridSplitCodeField();
  String gridSplitCodeParam();

  String dataToGraphProcessName();

  /**
   * Type names for the three kinds of data: vector, graph and raster.
   */
  String dataTypeVector();
  String dataTypeGraph();
  String dataTypeRaster();

  String mergeDataProcessName();
  String dataDescDefaultGeometry();
  String dataDescBoundary();
  String dataDescCrs();
  String dataDescOidFields();
  String dataDescFields();

  String createOidFieldName();
  String createOidLongField();
  String createOidProcessName();

  // 图计算模型名
  String bfsProcessName();
  String connectedGraphProcessName();
  String labelPropagationProcessName();
  String pageRankProcessName();
  String triangleCountProcessName();

  /**
   * Maps a given name to a data IO name; the mapping is defined by the implementation.
   */
  String getDataIoName(String name);

  /**
   * Returns an array of format names; its contents and whether a fresh copy is returned depend on
   * the implementation.
   */
  String[] getAllFormats();


}
