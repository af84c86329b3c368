/*
 * Holds a start and end number of a single primitive type, with companion overloads that pick the
 * Short, Int or Long case class from the argument types.
 */
package com.garralin.atlas.common.utils.number

trait NumberRange[T <: AnyVal] extends Serializable{
  def startNumber: T
  def endNumber: T
}

object NumberRange extends Serializable{
  def apply(startNumber: Short, endNumber: Short): NumberRange[Short] = new ShortRange(startNumber, endNumber)

  /**
   * The overload is chosen at compile time: NumberRange(1, 5) takes Int literals, so it returns
   * IntRange(1, 5); ShortRange needs arguments typed as Short.
   */
  def apply(startNumber: Int, endNumber: Int): NumberRange[Int] = new IntRange(startNumber, endNumber)

  def apply(startNumber: Long, endNumber: Long): NumberRange[Long] = new LongRange(startNumber, endNumber)
}

case class IntRange(startNumber: Int, endNumber: Int) extends NumberRange[Int]
case class ShortRange(startNumber: Short, endNumber: Short) extends NumberRange[Short]
case class LongRange(startNumber: Long, endNumber: Long) extends NumberRange[Long]
