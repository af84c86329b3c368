/*
 * Pairs a dBase row's deleted flag with its untyped field values.
 */
package com.garralin.atlas.data.vector.shapefile.common.dbf.row

case class DbaseRow (deleted:Boolean,values:Array[Any])
