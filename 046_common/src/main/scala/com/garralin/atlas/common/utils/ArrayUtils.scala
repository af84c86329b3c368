package com.garralin.atlas.common.utils

object ArrayUtils {

  /**
   * True when every member of part is in all.
   */
  def contains[T](all: Array[T], part: Array[T]): Boolean = part.forall(all.contains(_))
}
