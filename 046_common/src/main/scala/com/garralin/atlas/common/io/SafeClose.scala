/*
 * The two-resource apply always handles both, adding the second failure as suppressed to the
 * first; raise rethrows whatever apply reports.
 */
package com.garralin.atlas.common.io

trait SafeClose {

  def apply(c: AutoCloseable): Option[Throwable]

  def apply(c1: AutoCloseable, c2: AutoCloseable): Option[Throwable] = {
    val e1 = apply(c1)
    e1 match {
      case None => apply(c2)
      case Some(e) =>
        apply(c2).foreach(e.addSuppressed)
        e1
    }
  }

  def raise(c: AutoCloseable): Unit =
    apply(c).foreach(throw _)

  def raise(c1: AutoCloseable, c2: AutoCloseable): Unit =
    apply(c1, c2).foreach(throw _)
}
