package com.garralin.atlas.data.vector.shapefile.common.dbf.field

case class DbaseField(var fieldName: String = null,//最长10字节
                      var fieldType: Char = '\u0000',
                      var fieldDataAddress: Int = 0,
                      var fieldLength: Int = 0,
                      var decimalCount: Int = 0,
                      var fieldClass: Class[_] = null,
                     )
