/*
 * Converts a java.util.Date to an Instant through its epoch milliseconds.
 */
package com.garralin.atlas.common.utils

import java.time.Instant
import java.util.Date

object DateUtils {
  def toInstant(date: Date): Instant = {
    Instant.ofEpochMilli(date.getTime)
  }
}
