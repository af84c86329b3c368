/*
 * Holds per-thread Properties that child threads inherit as copies, and gives string get and set
 * access to them, including the task id key that the log helpers read.
 */
package com.garralin.atlas.common.utils

import java.util.Properties
import java.util.function.BiConsumer

/**
 * 带集成特性的threadlocal
 *
 */
object InheritableThreadLocalUtils {

  val localProperties = new InheritableThreadLocal[Properties] {
    // Because the child gets its own copy, later changes in either thread stay invisible to the
    // other.
    override def childValue(parent: Properties): Properties = {
      // Note: make a clone such that changes in the parent properties aren't reflected in
      // the those of the children threads.
      cloneProperties(parent)
    }

    private def cloneProperties(props:Properties):Properties = {
      if(props == null){
        return props
      }
      val resultProps = new Properties()

      val biConsumer:BiConsumer[Any, Any] = new BiConsumer[Any, Any] {
        override def accept(k: Any, v: Any): Unit = {
          resultProps.put(k.asInstanceOf[AnyRef], v.asInstanceOf[AnyRef])
        }
      }

      props.forEach(biConsumer)

      resultProps
    }

    // A thread that inherits nothing starts with an empty Properties, so the get calls below have
    // a map to work on.
    override def initialValue(): Properties = new Properties()
  }

  val ATLAS_TASK_ID = "atlas.task.id"

  def setLocalProperty(key: String, value: String):Unit = {
    // A null value removes the key, since Properties rejects null values.
    if (value == null) {
      localProperties.get.remove(key)
    } else {
      localProperties.get.setProperty(key, value)
    }
  }

  def getLocalProperty(key: String):String = {
    // Option guards against a null thread value and returns null instead of throwing.
    Option(localProperties.get).map(_.getProperty(key)).orNull
  }
}
