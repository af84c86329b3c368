/*
 * Parameter handling for the CRS transform process. getParams copies only the target-CRS entry out
 * of the incoming map. canProcess accepts a map whose process name equals
 * TransformCrsProcess.NAME. The implicit RichTransformCrsParams turns the stored string into a
 * CoordinateReferenceSystem, reading numeric text as an EPSG code and any other text as WKT.
 */
package com.garralin.atlas.process.vector.common.crs

import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.data.vector.common.crs.{GET_CRS_EPSG, GET_CRS_WKT}
import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessParams}
import org.apache.commons.lang3.StringUtils
import org.apache.commons.lang3.math.NumberUtils
import org.opengis.referencing.crs.CoordinateReferenceSystem

import scala.collection.mutable

class AtlasProcessTransformCrsParams extends AtlasProcessParams {
  override def getParams(params: Map[String, String]): Map[String, String] = {
    val map = new mutable.HashMap[String, String]()

    AtlasParams.putIfExist(params, AtlasProcessTransformCrsParams.TARGET_CRS, map,AtlasProcessTransformCrsParams.TARGET_CRS)

    map.toMap
  }

  /**
   * 是否能够处理该算法
   *
   * @param processParams 算法参数
   * @return
   */
  override def canProcess(processParams: Map[String, String]): Boolean ={
    val name = processParams.get(AtlasProcess.PROCESS_NAME)
    // A missing process name gives false, because exists on None is false.
    name.exists(TransformCrsProcess.NAME==_)
  }

}

object AtlasProcessTransformCrsParams {
  val TARGET_CRS = "atlas.process.crs.trans.params"

  implicit class RichTransformCrsParams(params:Map[String, String]) {
    def getTargetCrs: Option[CoordinateReferenceSystem] = {
      // A missing or empty value gives None, which callers such as checkParams read as "no
      // transform requested".
      params.get(TARGET_CRS).filter(s => StringUtils.isNotEmpty(s)).map { targetCrs =>
        // 数字按EPSG编码创建，否则按WKT解析
        val finalTargetCrs: CoordinateReferenceSystem =
          // For example, "4326" is numeric and goes to the EPSG lookup, while a WKT string such as
          // "GEOGCS[...]" is not numeric and is parsed as WKT.
          if (NumberUtils.isCreatable(targetCrs))
            GET_CRS_EPSG(targetCrs.toInt)
          else
            GET_CRS_WKT(targetCrs)
        finalTargetCrs
      }
    }
  }
}
