/*
 * Applies a function to a value only if it is an instance of target type C, checked at runtime via
 * ClassTag, else throws NotSupportException naming the value's class. WithTargetClass[C, T](u) {
 * ... } fixes the type; WithTargetClass(u) { ... } skips the check.
 */
package com.garralin.atlas.common.`with`

import com.garralin.atlas.common.error.NotSupportException

import scala.reflect.ClassTag

class WithTargetClass[C] {
  def apply[U, T](u: U, fn: C => T)(implicit c: ClassTag[C]): T = {
    u match {
      // The ClassTag makes this a real runtime test: with C = String, u = 5 falls to the error
      // case.
      case value: C => {
        fn(value)
      }
      case _ =>{
        val errorMsg = s"不支持当前输入的类型 ${u.getClass.getSimpleName}"
        throw NotSupportException(errorMsg)(index = 4)
      }
    }
  }

  /**
   * Curried form so the function can follow as a block; forwards to the two-argument apply.
   */
  def apply[U, T](u: U)(fn: C => T)(implicit d: DummyImplicit, c: ClassTag[C]): T = apply(u, fn)
}

/**
 * WithTargetClass[C, T](u) { c => ... }: target and result types given.
 */
trait WithTargetClassTyped {
  def apply[C, T](u: Any)(fn: C => T)(implicit c: ClassTag[C]): T = new WithTargetClass[C]().apply(u, fn)
}

object WithTargetClass extends WithTargetClassTyped {
  def apply[C](): WithTargetClass[C] = new WithTargetClass()

  /**
   * WithTargetClass(u) { c => ... }: the function gets u as u's own static type.
   */
  def apply[U](u: U): WithTargetValue[U] = new WithTargetValue(u)
}

/**
 * Holds a value and runs fn on it directly, with no type test.
 */
class WithTargetValue[U](u: U) {
  def apply[T](fn: U => T): T = fn(u)
}
