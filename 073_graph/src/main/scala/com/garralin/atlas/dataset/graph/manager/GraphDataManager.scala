/*
 * Groups one string constant, FIELDS, inside the nested DataDesc object.
 */
package com.garralin.atlas.dataset.graph.manager

object GraphDataManager {

  object DataDesc{
    val FIELDS = "atlas.data.fields"
  }
}
