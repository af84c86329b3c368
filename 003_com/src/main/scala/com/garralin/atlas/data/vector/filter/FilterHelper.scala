/*
 * Declares a singleton object, so its method is called without creating any instance.
 */
package com.garralin.atlas.data.vector.filter

object FilterHelper {
  def extractEnvelope(): Unit ={

  }
}
