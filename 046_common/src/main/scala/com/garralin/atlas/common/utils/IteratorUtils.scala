/*
 * Treats a null iterator as empty when checking whether it has elements.
 */
package com.garralin.atlas.common.utils

object IteratorUtils {
  def isEmpty[T](iterator: Iterator[T]):Boolean = {
    iterator == null || iterator.isEmpty
  }

  def nonEmpty[T](iterator: Iterator[T]):Boolean = {
    !isEmpty(iterator)
  }
}
