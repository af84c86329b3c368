/*
 * Adds putIfAbsent and computeIfAbsent to Scala mutable maps, and both treat a key mapped to null
 * as absent.
 */
package com.garralin.atlas.common.utils

import com.garralin.atlas.common.error.NotImplementedException

import scala.collection.mutable

/**
 * map的扩展方法
 *
 */
object MapUtils {
  implicit class RichMutableMap[K, V](map: mutable.Map[K, V]) {

    def putIfAbsent(key: K, value: V):Option[V] = {
      var v = map.get(key)
      if (v.isEmpty || v.get == null) {
        // Keeps the previous value from put, so a fresh insert returns None, while computeIfAbsent
        // returns the new value.
        v = map.put(key, value)
      }
      v
    }

    def computeIfAbsent(key: K, computeValue: (K => V)): Option[V] = {
      if (computeValue == null) {
        throw NotImplementedException("必须实现由K转化为V的函数!")
      }
      var v = map.get(key)
      if (v.isEmpty || v.get == null) {
        val value = computeValue(key)
        // A null result is not stored, and the method then returns the old lookup.
        if (value != null) {
          map.put(key, value)
          v = Some(value)
        }
      }
      v
    }

  }

}
