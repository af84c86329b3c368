/*
 * Parses text in the form written by RicheEnvelope.toBBox back into a JTS Envelope, and tests
 * envelopes for emptiness, where a null reference and a JTS null envelope both count as empty.
 */
package com.garralin.atlas.data.vector.common.envelope

import com.garralin.atlas.common.error.NotSupportException
import org.apache.commons.lang3.StringUtils
import org.locationtech.jts.geom.Envelope

object BBoxUtils {

  /**
   * Expects BBOX(xmin, xmax, ymin, ymax), with the x bounds before the y bounds: "BBOX(1, 3, 2,
   * 4)" gives x from 1 to 3 and y from 2 to 4. Any other shape, or a part that is not a number,
   * throws NotSupportException.
   */
  def fromString(eString: String): Envelope = {
    if (StringUtils.isNotEmpty(eString) && eString.startsWith(BBOX_TOKEN)) {
      val startIndex = eString.indexOf('(')
      val endIndex = eString.lastIndexOf(')')
      if (startIndex != -1 && endIndex != -1) {
        val coordString = eString.substring(startIndex + 1, endIndex)
        // StringUtils.split treats adjacent commas as one separator, so an empty part is dropped
        // rather than counted toward the four.
        val coordStrings = StringUtils.split(coordString, ",")
        if (coordStrings.length == 4) {
          val coords = try {
            coordStrings.map(_.trim.toDouble)
          } catch {
            case _ =>
              val message = s"无法转化string类型为double ${coordStrings.mkString(",")}"
              throw NotSupportException(message)
          }
          val Array(xmin, xmax, ymin, ymax) = coords
          new Envelope(xmin, xmax, ymin, ymax)
        } else {
          val message = s"未能解析bbox $eString"
          throw NotSupportException(message)
        }
      } else {
        val message = s"未能解析bbox $eString"
        throw NotSupportException(message)
      }
    } else {
      val message = s"未能解析bbox $eString"
      throw NotSupportException(message)
    }
  }

  def isEmpty(envelope: Envelope): Boolean = {
    if(envelope == null || envelope.isNull) {
      true
    } else {
      false
    }
  }

  def nonEmpty(envelope: Envelope): Boolean = ! isEmpty(envelope)
}
