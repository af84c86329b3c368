/*
 * Serializable contract that converts one attribute value to another representation.
 */
package com.garralin.atlas.framework.sparksql.common

trait AttributeConverter extends Serializable{
  def getValue(value: Any):Any
}
