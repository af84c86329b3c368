/*
 * Collects the sector-generation settings from a raw parameter map and offers typed accessors over
 * the result. getParams builds a fresh mutable map and passes each of the nine keys in the
 * companion object to AtlasParams.putIfExist under its own name. It then returns an immutable copy
 * of that map. canProcess accepts a map only when its process-name entry equals
 * GenerateSectorProcess.NAME. The implicit RichGeneralSectorParams class reads the map back: field
 * names fall back to defaults, srid, degree and distance throw ParamException when absent, and
 * point number and algorithm default to 8 and 0.
 */
package com.garralin.atlas.process.vector.common.data

import com.garralin.atlas.common.error.ParamException
import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessParams}

import scala.collection.mutable

/**
 * 扇区生成处理入参
 */
class AtlasProcessGenerateSectorParams extends AtlasProcessParams {
  /**
   * 解析参数
   *
   * @param params 输入参数
   */
  override def getParams(params: Map[String, String]): Map[String, String] = {
    // A new map is built on each call, so results of separate calls share no mutable state.
    val map = new mutable.HashMap[String, String]()

    AtlasParams.putIfExist(params, AtlasProcessGenerateSectorParams.LON_FIELD, map,
      AtlasProcessGenerateSectorParams.LON_FIELD)

    AtlasParams.putIfExist(params, AtlasProcessGenerateSectorParams.LAT_FIELD, map,
      AtlasProcessGenerateSectorParams.LAT_FIELD)

    AtlasParams.putIfExist(params, AtlasProcessGenerateSectorParams.AZIMUTH_FIELD, map,
      AtlasProcessGenerateSectorParams.AZIMUTH_FIELD)

    AtlasParams.putIfExist(params, AtlasProcessGenerateSectorParams.SAVE_FIELDS, map,
      AtlasProcessGenerateSectorParams.SAVE_FIELDS)

    AtlasParams.putIfExist(params, AtlasProcessGenerateSectorParams.SRID, map,
      AtlasProcessGenerateSectorParams.SRID)

    AtlasParams.putIfExist(params, AtlasProcessGenerateSectorParams.VISIBILE_DEGREE, map,
      AtlasProcessGenerateSectorParams.VISIBILE_DEGREE)

    AtlasParams.putIfExist(params, AtlasProcessGenerateSectorParams.VISIBILE_DISTANCE, map,
      AtlasProcessGenerateSectorParams.VISIBILE_DISTANCE)

    AtlasParams.putIfExist(params, AtlasProcessGenerateSectorParams.POINT_NUMBER, map,
      AtlasProcessGenerateSectorParams.POINT_NUMBER)

    AtlasParams.putIfExist(params, AtlasProcessGenerateSectorParams.ALGORITHM, map,
      AtlasProcessGenerateSectorParams.ALGORITHM)

    map.toMap
  }

  /**
   * 检验是否可以处理
   *
   * @param processParams 参数
   */
  override def canProcess(processParams: Map[String, String]): Boolean = {
    // A missing process-name key gives false through Option.exists rather than an error, and the
    // string comparison is exact and case-sensitive.
    processParams.get(AtlasProcess.PROCESS_NAME).exists(x => GenerateSectorProcess.NAME == x)
  }
}

object AtlasProcessGenerateSectorParams {
  val LON_FIELD = "atlas.process.sector.lon.field"
  val LAT_FIELD = "atlas.process.sector.lat.field"
  val AZIMUTH_FIELD = "atlas.process.sector.azimuth.field"
  val SAVE_FIELDS = "atlas.process.sector.save.fields"
  val SRID = "atlas.process.sector.srid"
  val VISIBILE_DEGREE = "atlas.process.sector.visibile.degree"
  val VISIBILE_DISTANCE = "atlas.process.sector.visibile.distance"
  val POINT_NUMBER = "atlas.process.sector.point.number"
  val ALGORITHM = "atlas.process.sector.algorithm"

  object Default {
    val LON = "longitude"
    val LAT = "latitude"
    val AZIMUTH = "azimuth"
    /**
     * PLAT_ALG equals 0, the same value getAlgorithm falls back to when the algorithm key is
     * unset.
     */
    val PLAT_ALG = 0
    val ELLIPSOID_ALG = 1
  }

  implicit class RichGeneralSectorParams(params: Map[String, String]) {
    def getLonField: String =
      params.getOrElse(AtlasProcessGenerateSectorParams.LON_FIELD, Default.LON)

    def getLatField: String =
      params.getOrElse(AtlasProcessGenerateSectorParams.LAT_FIELD, Default.LAT)

    def getAzimuthField: String =
      params.getOrElse(AtlasProcessGenerateSectorParams.AZIMUTH_FIELD, Default.AZIMUTH)

    /**
     * Splits on commas without trimming, so "id, name," yields "id" and " name" (the trailing
     * empty piece is dropped by split); an absent key gives None.
     */
    def getSaveFields: Option[Array[String]] = params.get(AtlasProcessGenerateSectorParams.SAVE_FIELDS)
      .map(_.split(","))

    /**
     * The throw sits in getOrElse's by-name argument, so it fires only when the key is missing; a
     * present but non-numeric value such as "abc" raises NumberFormatException from toInt instead.
     */
    def getSrid: Int = params.get(AtlasProcessGenerateSectorParams.SRID)
      .map(_.toInt).getOrElse(throw ParamException("请设置坐标系srid!"))

    /**
     * Same pattern as srid: "60" gives 60.0, a missing key throws ParamException.
     */
    def getVisibileDegree: Double = params.get(AtlasProcessGenerateSectorParams.VISIBILE_DEGREE)
      .map(_.toDouble).getOrElse(throw ParamException("请设置视域角度!"))

    /**
     * Unlike the degree, the distance comes back as the raw unparsed string; absence still throws.
     */
    def getVisibileDistance: String = params.getOrElse(AtlasProcessGenerateSectorParams.VISIBILE_DISTANCE,
      throw ParamException("请设置视域可见距离!"))

    /**
     * Falls back to 8 when unset; "12" gives 12, and a non-numeric value throws
     * NumberFormatException.
     */
    def getPointNumber: Int = params.get(AtlasProcessGenerateSectorParams.POINT_NUMBER)
      .map(_.toInt).getOrElse(8)

    /**
     * Falls back to 0, matching Default.PLAT_ALG; any integer string is accepted here, not only
     * the two Default values.
     */
    def getAlgorithm: Int = params.get(AtlasProcessGenerateSectorParams.ALGORITHM)
      .map(_.toInt).getOrElse(0)
  }
}
