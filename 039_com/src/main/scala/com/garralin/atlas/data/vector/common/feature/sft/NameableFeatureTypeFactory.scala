/*
 * Lets GeoTools feature types be renamed after they are built. The factory override wraps the
 * requested name in a MutableName and returns a NameableSimpleFeatureType that holds it. That
 * type's setName writes through to the same MutableName object, so the type reports the new
 * namespace and local part without being rebuilt.
 */
package com.garralin.atlas.data.vector.common.feature.sft

import java.util

import org.geotools.feature.simple.SimpleFeatureTypeImpl
import org.geotools.feature.`type`.FeatureTypeFactoryImpl
import org.geotools.feature.NameImpl
import org.opengis.feature.`type`.{AttributeDescriptor, AttributeType, GeometryDescriptor, Name}
import org.opengis.feature.simple.SimpleFeatureType
import org.opengis.filter.Filter
import org.opengis.util.InternationalString

/**
 * 扩展FeatureTypeFactoryImpl
 * 用于构建可重命名的FeatureType
 */
class NameableFeatureTypeFactory extends FeatureTypeFactoryImpl {
  override def createSimpleFeatureType(name: Name, schema: util.List[AttributeDescriptor], defaultGeometry: GeometryDescriptor, isAbstract: Boolean, restrictions: util.List[Filter], superType: AttributeType, description: InternationalString): SimpleFeatureType = {
    // Copies the incoming name into a mutable one; this same instance is passed up as the type's
    // name, and it is the object that setName later changes.
    val n = new NameableFeatureTypeFactory.MutableName(name)
    new NameableFeatureTypeFactory.NameableSimpleFeatureType(n, schema, defaultGeometry, isAbstract, restrictions, superType, description)
  }
}

object NameableFeatureTypeFactory {
  /**
   * The factory hands this class back typed as SimpleFeatureType, so callers must cast to it to
   * reach setName.
   */
  class NameableSimpleFeatureType(name: MutableName,
                                  schema: util.List[AttributeDescriptor],
                                  defaultGeometry: GeometryDescriptor,
                                  isAbstract: Boolean,
                                  restrictions: util.List[Filter],
                                  superType: AttributeType,
                                  description: InternationalString)
    extends SimpleFeatureTypeImpl(name, schema, defaultGeometry, isAbstract, restrictions, superType, description) {
    // 配置FeatureType命名
    def setName(namespace: String, local: String): Unit = {
      name.setName(namespace, local)
    }
  }

  /**
   * Keeps the original separator; only the namespace and local part can change later.
   */
  class MutableName(name: Name) extends NameImpl(name.getNamespaceURI, name.getSeparator, name.getLocalPart) {
    def setName(namespace: String, local: String): Unit = {
      // Writes NameImpl's inherited fields in place, so every holder of this name object sees the
      // new value.
      this.namespace = namespace
      this.local = local
    }
  }
}
