/*
 * Resolves coordinate reference systems with GeoTools, from WKT text or an EPSG code, and finds
 * the EPSG SRID of a CRS. Each lookup keeps its results in its own AtlasCache, keyed by the input.
 * GeoTools parsing, decoding and identifier lookups run while holding one shared monitor. WKT is
 * normalized before parsing: a CGCS datum name is rewritten and METADATA and EXTENSION elements
 * are stripped. An implicit wrapper prints a CRS as single-line WKT.
 */
package com.garralin.atlas.data.vector.common

import java.util.regex.Pattern

import com.garralin.atlas.common.cache.AtlasCache
import com.garralin.atlas.common.error.{NotFoundException, NullException}
import org.apache.commons.lang3.StringUtils
import org.geotools.referencing.{CRS, NamedIdentifier}
import org.opengis.referencing.crs.CoordinateReferenceSystem
import org.slf4j.LoggerFactory
import org.opengis.referencing.operation.MathTransform
import org.geotools.referencing.wkt.Formattable

import scala.collection.JavaConverters._

package object crs {
  private lazy val logger = LoggerFactory.getLogger(this.getClass)

  private val WKT_TO_SRID_CACHE = AtlasCache[String, Int]()

  /**
   * A single object used as the monitor by findSrid, GET_CRS_WKT and GET_CRS_EPSG, so these
   * GeoTools calls never overlap.
   */
  private val lock = "lock"

  private val FIND_SRID_CACHE = AtlasCache[CoordinateReferenceSystem, Int]()

  private val GET_CRS_WKT_CACHE = AtlasCache[String, CoordinateReferenceSystem]()

  private val GET_CRS_EPSG_CACHE = AtlasCache[Int, CoordinateReferenceSystem]()

  /**
   * On a miss the SRID is computed and stored, so a failed -1 result is cached too.
   */
  def FIND_SRID(crs: CoordinateReferenceSystem): Int = {
    if (!FIND_SRID_CACHE.exist(crs)) {
      val srid = findSrid(crs)
      FIND_SRID_CACHE.put(crs, srid)
      srid
    } else FIND_SRID_CACHE.apply(crs, f => findSrid(f))
  }

  /**
   * Tries three ways in turn: a quick identifier lookup, then a full-scan lookup, then the CRS's
   * own EPSG-named identifiers.
   */
  private def findSrid(crs: CoordinateReferenceSystem): Int = {
    lock.synchronized({
      var result = CRS.lookupIdentifier(crs, false)

      if (StringUtils.isNotBlank(result)) {
        // An identifier such as "EPSG:4326" is split on ':' and its last part becomes 4326.
        return result.split(":").last.trim.toInt
      }

      // 匹配不到srid,使用完全匹配方式
      result = CRS.lookupIdentifier(crs, true)
      if (StringUtils.isNotBlank(result)) {
        return result.split(":").last.trim.toInt
      }

      val filterName = crs.getIdentifiers.asScala.filter(_.isInstanceOf[NamedIdentifier])
        .filter(p => p.getCodeSpace.equalsIgnoreCase("EPSG"))

      // Zero or several EPSG identifiers are ambiguous, so -1 is returned instead of picking one.
      if (filterName.size != 1) {
        logger.error("CrsPackage-findSrid: 无法通过标识获取srid!")
        -1
      } else {
        val name = filterName.head
        try {
          name.getCode.toInt
        }
        catch {
          // A non-numeric code also yields -1 rather than an exception.
          case _: Throwable => -1
        }
      }
    })
  }

  def GET_CRS_WKT(wkt: String): CoordinateReferenceSystem = {
    if (!GET_CRS_WKT_CACHE.exist(wkt)) {
      lock.synchronized {
        // Parsing uses the normalized WKT, but the cache key stays the caller's raw string.
        val crs = CRS.parseWKT(replaceDatumName(wkt))
        GET_CRS_WKT_CACHE.put(wkt, crs)
        crs
      }
    } else GET_CRS_WKT_CACHE.apply(wkt, f => CRS.parseWKT(replaceDatumName(wkt)))
  }

  def WKT_TO_SRID(wkt: String): Int = {
    if (!WKT_TO_SRID_CACHE.exist(wkt)) {
      val crs = GET_CRS_WKT(wkt)
      FIND_SRID(crs)
    } else WKT_TO_SRID_CACHE.apply(wkt, f => FIND_SRID(GET_CRS_WKT(wkt)))
  }

  def GET_CRS_EPSG(srid: Int): CoordinateReferenceSystem = {
    // -1 is the value findSrid returns on failure, so it is rejected here before any decode.
    if (srid == -1)
      throw NotFoundException("无法找到epsg为-1时对应的坐标系!")

    if (!GET_CRS_EPSG_CACHE.exist(srid)) {
      lock.synchronized {
        // Passing true forces longitude-first axis order for the decoded CRS.
        val crs = CRS.decode(s"EPSG:$srid", true)
        GET_CRS_EPSG_CACHE.put(srid, crs)
        crs
      }
    } else GET_CRS_EPSG_CACHE.apply(srid, f => CRS.decode(s"EPSG:$srid", true))
  }

  def SRID_WKT_TO_CRS(srid: Int, wkt: String): CoordinateReferenceSystem = {
    // A positive SRID takes priority; zero or a negative value falls back to the WKT, which must
    // then be non-empty.
    if (srid > 0) {
      GET_CRS_EPSG(srid)
    } else {
      if (!StringUtils.isNotEmpty(wkt))
        throw NotFoundException("未发现可以设置的坐标系!")
      GET_CRS_WKT(wkt)
    }
  }

  def GET_THRANSFORM(sCrs:CoordinateReferenceSystem, tCrs:CoordinateReferenceSystem): MathTransform = {
    // Lenient mode lets a transform be built even when datum-shift information is missing.
    CRS.findMathTransform(sCrs, tCrs, true)
  }

  /**
   * 将WKT中DATUM名称里的“CGCS”替换为“China”，
   * 并移除GEOGCS中的METADATA以及PROJCS中的EXTENSION。
   *
   * @param wktProj 原始的WKT
   * @return 处理之后的WKT
   */
  private def replaceDatumName(wktProj: String): String = {
    if (StringUtils.isEmpty(wktProj)) throw NullException("输入的坐标字符串为空!")

    val reg = "DATUM\\[\"(.*?)\""
    val pattern = Pattern.compile(reg)
    var result = wktProj
    val matcher = pattern.matcher(wktProj)
    // Only the first DATUM is examined; for example DATUM["CGCS_2000"] becomes
    // DATUM["China_2000"].
    if (matcher.find) {
      val datumName = matcher.group(1)
      if (datumName.contains("CGCS")) {
        val newDatumName = datumName.replace("CGCS", "China")
        result = wktProj.substring(0, matcher.start(1)) + newDatumName + wktProj.substring(matcher.end(1))
      }
    }
    result = modifyCrsContent(result, "GEOGCS", "METADATA")
    result = modifyCrsContent(result, "PROJCS", "EXTENSION")
    result
  }

  private def modifyCrsContent(projWkt: String, findLabel: String, removeSubLabel: String): String = {
    // Only the first occurrence of findLabel is processed.
    val beginSearchIndex = projWkt.indexOf(findLabel)
    if (beginSearchIndex != -1) {
      val searchBody = projWkt.substring(beginSearchIndex)
      var indexBracket = 0
      var bracketCount = 0
      var isContinue = true
      var index = 0
      // Counts bracket depth from the label; the ']' that brings the depth back to 0 closes the
      // label's own element.
      while ( {index < searchBody.length && isContinue}) {
        if (searchBody.charAt(index) == '[') {
          bracketCount += 1
        } else if (searchBody.charAt(index) == ']') {
          bracketCount -= 1
          if (bracketCount == 0) {
            indexBracket = index
            isContinue = false
          }
        }

        index += 1
      }
      // Index 0 is the label's first letter, never a ']', so 0 here means no closing bracket was
      // found and nothing is removed.
      if (indexBracket != 0) { //截取到findLabel对应的]结束
        var substring: String = null
        if (indexBracket != searchBody.length - 1) {
          substring = searchBody.substring(0, indexBracket + 1)
        } else substring = searchBody
        //移除removeSubLabel的信息
        val reg = ",*?" + removeSubLabel + "\\[.*?]"
        val pattern = Pattern.compile(reg)
        val matcher = pattern.matcher(substring)
        if (matcher.find) {
          // Match offsets are relative to searchBody, which begins at beginSearchIndex, so adding
          // that index maps them back into projWkt.
          val startReplaceIndex = beginSearchIndex + matcher.start(0)
          val endReplaceIndex = beginSearchIndex + matcher.end(0)
          val result = projWkt.substring(0, startReplaceIndex) + (if (endReplaceIndex == projWkt.length) ""
          else projWkt.substring(endReplaceIndex))
          return result
        }
      }
    }
    projWkt
  }

  implicit class RichCRS(crs:CoordinateReferenceSystem) {
    /**
     * 将坐标系转换为单行wkt，避免出现回车换行符
     */
    def toLineWKT(): String = {
      var wkt: String = null
      try {
        val formattable = crs.asInstanceOf[Formattable]
        // Indent 0 and non-strict formatting; a CRS that is not Formattable falls back to its
        // default toWKT.
        wkt = formattable.toWKT(0, false)
      } catch {
        case _: ClassCastException =>
          wkt = crs.toWKT
      }
      // Each pair of spaces is removed, so a run of three spaces still leaves one space.
      wkt = wkt.replaceAll("\n", "").replaceAll(" {2}", "")
      wkt
    }

  }
}
