/*
 * Reads the frame at a given index of a thread's stack and returns its short class name or its
 * method name.
 */
package com.garralin.atlas.common.utils

/**
 * 获取stacktrace
 *
 */
object ExceptionThreadUtils {

  /**
   * 获取第index个stacktrace 节点的classname
   * @param thread
   * @param index
   * @return
   */
  def getExSimpleClassName(thread: Thread, index: Int): String = {
    val className = thread.getStackTrace.apply(index).getClassName
    val lastPoint = className.lastIndexOf(".")
    // With no dot, lastIndexOf is -1, so the whole name is returned.
    if (lastPoint == className.length - 1) "" else className.substring(lastPoint + 1)
  }

  def getExMethodName(thread: Thread, index: Int): String = {
    thread.getStackTrace.apply(index).getMethodName
  }

}
