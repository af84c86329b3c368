/*
 * Lets Spark SQL hold JTS Geometry values in a column typed as an array of non-null bytes.
 * serialize and deserialize convert through WkbUtils.write and WkbUtils.read. Both pass the same
 * true flag, so the two directions agree.
 */
package org.apache.spark.sql.atlas_sql.udt

import com.garralin.atlas.data.vector.common.wkb.WkbUtils
import org.apache.spark.sql.catalyst.util.{ArrayData, GenericArrayData}
import org.apache.spark.sql.types._
import org.locationtech.jts.geom.Geometry

// todo: 继承UserDefinedType的类，都需要放置在org.apache.spark.sql目录下面
class GeometryUDT extends UserDefinedType[Geometry] with com.garralin.atlas.framework.spark.common.register.AtlasUDT{
  override def sqlType: DataType = ArrayType(elementType = ByteType, containsNull = false)

  override def serialize(obj: Geometry): GenericArrayData = {
    new GenericArrayData(WkbUtils.write(obj, true))
  }

  override def deserialize(datum: Any): Geometry = {
    // Only ArrayData is matched, so any other datum throws a MatchError.
    datum match {
      case values: ArrayData =>
        WkbUtils.read(values.toByteArray(), true)
    }
  }

  override def userClass: Class[Geometry] = classOf[Geometry]

  override def getAtlasUserClass: String = userClass.getName

  override def getAtlasUdtClass: String = classOf[GeometryUDT].getName
}

/**
 * Singleton instance of the type, usable wherever a GeometryUDT value is needed.
 */
case object GeometryUDT extends GeometryUDT
